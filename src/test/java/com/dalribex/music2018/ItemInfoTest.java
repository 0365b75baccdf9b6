/*
 * Tests the details dialog a long press opens on Audio30998: for a stream it fetches a status page
 * from the stream's server, and for a cached file it reads tags through MediaMetadataRetriever.
 * The dialog shows at once and metadataReady turns true when the background lookup ends, so tests
 * poll that flag before reading the dialog's text views. StreamStatus.parse is also checked on its
 * own for the page format it accepts.
 */
package com.dalribex.music2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ItemInfoTest {
    private final Host host = new Host();
    private Audio30998 screen;

    @Before
    public void setUp() {
        host.bindable(AudioService.class);
        host.bindable(AudioCacheService.class);
        screen = Robolectric.buildActivity(Audio30998.class).setup().get();
        host.idle();
    }

    /**
     * Replaces the playlist with one item and calls the long-click listener for position 0
     * directly.
     */
    private void longPress(AudioItem item) {
        screen.playlist = new Playlist(Arrays.asList(item));
        screen.getListView().getOnItemLongClickListener().onItemLongClick(screen.getListView(), null, 0, 0);
    }

    private String shownText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void longPressOnAStreamShowsItsServerStatus() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The status page sits at /7.html on the stream's host; 3,1,5,32,2,64 map to 3 listeners,
        // online status 1, peak 5, max 32, 2 unique and 64 kbps, and the title is everything after
        // the sixth comma, so Song, Live stays whole.
        server.createContext("/7.html", exchange -> {
            byte[] page = "<html><body>3,1,5,32,2,64,Song, Live</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            longPress(new AudioItem("Radio", "On air", base + "/stream", true));
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // Still false right after the press, because the fetch runs in the background.
            assertFalse(screen.metadataReady);
            host.await(() -> screen.metadataReady);
        } finally {
            server.stop(0);
        }
        assertEquals("Radio\n\nSong, Live", shownText(R.id.metadata_title));
        assertEquals("Stream is online\nListeners: 3 (2 unique)\nPeak listeners: 5\nMax listeners: 32\n"
                + "Bitrate: 64 kbps", shownText(R.id.metadata_status));
        assertEquals("On air", shownText(R.id.metadata_details));

        // Once the server is gone, the title alone is shown.
        longPress(new AudioItem("Radio", "On air", base + "/stream", true));
        host.await(() -> screen.metadataReady);
        assertEquals("Radio", shownText(R.id.metadata_title));
        assertEquals("", screen.metadataStatus);
    }

    @Test
    public void longPressOnACachedFileShowsItsTags() throws Exception {
        String uri = "http://127.0.0.1/files/tagged.wav";
        File file = new File(screen.cacheService.createFilePath(uri));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        screen.cacheService.setFilePath(uri, file.getPath());
        screen.cacheService.setAvailable(uri, true);
        // Robolectric keys retriever metadata by data source; this transform names the opened file
        // file@0 so the tags added below are found.
        DataSource.setFileDescriptorTransform((fd, offset) -> "file@" + offset);
        ShadowMediaMetadataRetriever.addMetadata("file@0", MediaMetadataRetriever.METADATA_KEY_TITLE, "Tune");
        ShadowMediaMetadataRetriever.addMetadata("file@0", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata("file@0", MediaMetadataRetriever.METADATA_KEY_ALBUM, "Record");
        ShadowMediaMetadataRetriever.addMetadata("file@0", MediaMetadataRetriever.METADATA_KEY_GENRE, "Pop");
        longPress(new AudioItem("Tagged", "A file", uri, false));
        host.await(() -> screen.metadataReady);
        file.delete();
        assertEquals("Tune", shownText(R.id.metadata_title));
        assertEquals("Band", shownText(R.id.metadata_artist));
        assertEquals("Record", shownText(R.id.metadata_album));
        assertEquals("Pop", shownText(R.id.metadata_genre));

        // An item that is not cached yet gets empty metadata.
        longPress(new AudioItem("Uncached", "A file", "http://127.0.0.1/files/none.wav", false));
        host.await(() -> screen.metadataReady);
        assertEquals("Uncached", shownText(R.id.metadata_title));
        assertEquals("", screen.metadataArtist);
    }

    @Test
    public void cancellingTheWaitDropsTheRequest() throws Exception {
        longPress(new AudioItem("Uncached", "A file", "http://127.0.0.1/files/none.wav", false));
        // Cancels the wait dialog while the lookup is still pending.
        ShadowDialog.getLatestDialog().cancel();
        // Tasks run one after another: this one runs once the cancelled request has ended.
        CountDownLatch ended = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(ended::countDown);
        assertTrue(ended.await(10, TimeUnit.SECONDS));
        host.idle();
        // The cancelled request never sets metadataReady or shows a result dialog.
        assertFalse(screen.metadataReady);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theStatusPageNeedsAllSevenFields() {
        // An empty seventh field still parses: status is the second field, 0, unique listeners the
        // fifth, 4, and the title is empty.
        StreamStatus status = StreamStatus.parse("<body>1,0,2,3,4,5,</body>");
        assertEquals(0, status.getStreamStatus());
        assertEquals(4, status.getUniqueListeners());
        assertEquals("", status.getSongTitle());
        // A missing seventh field, a non-numeric field or a page with no body all return the same
        // empty instance.
        assertSame(StreamStatus.empty(), StreamStatus.parse("<body>1,1,2,3,4,5</body>"));
        assertSame(StreamStatus.empty(), StreamStatus.parse("<body>1,x,2,3,4,5,Song</body>"));
        assertSame(StreamStatus.empty(), StreamStatus.parse("Not found"));
    }
}
