/*
 * Tests AudioCacheService against a local HttpServer whose handler picks status and content type
 * by path, recording every broadcast so the log helper can compare them as one string. The service
 * is created directly through Host and driven by onStartCommand intents or its public methods;
 * downloads, saves and loads finish off the main thread, so tests poll with host.await. tearDown
 * releases any held slow response, stops the server and empties the cache folder so tests do not
 * see each other's downloads.
 */
package com.dalribex.music2018;

import static com.dalribex.music2018.AudioCacheService.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Parcel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefixed actions are logged without this prefix to keep expected strings short.
     */
    private static final String PREFIX = "com.dalribex.music2018.AudioCache.broadcast.";
    private static final byte[] BODY = "audio data".getBytes();
    private final Host host = new Host();
    private final List<Intent> sent = new ArrayList<>();
    /**
     * Holds the /slow.mp3 response halfway until a test or tearDown counts it down.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Written by server threads and read by the test thread, hence volatile.
     */
    private volatile int requests;
    private HttpServer server;
    private AudioCacheService service;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        // SAVER_SAVED and LOADER_LOADED are recorded too, but log keeps only the prefixed actions.
        IntentFilter filter = new IntentFilter(SAVER_SAVED);
        filter.addAction(LOADER_LOADED);
        for (String action : "DOWNLOADED ALREADY_IN_CACHE DOWNLOADING STATUS_CHANGE ERROR DELETED SAVED LOADED".split(" ")) {
            filter.addAction(PREFIX + action);
        }
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        service = host.service(AudioCacheService.class);
    }

    @After
    public void tearDown() {
        release.countDown();
        server.stop(0);
        // listFiles returns null when the folder does not exist, which the loop guard covers.
        File[] files = new File(new AudioCacheMap().getCacheDirPath()).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath();
        requests++;
        // /page.mp3 comes back as text/html and /gone.mp3 as 404, the two failure cases; any other
        // path is a 200 with audio/mpeg.
        exchange.getResponseHeaders().set("Content-Type", name.equals("/page.mp3") ? "text/html" : "audio/mpeg");
        exchange.sendResponseHeaders(name.equals("/gone.mp3") ? 404 : 200, 0);
        OutputStream out = exchange.getResponseBody();
        out.write(BODY);
        // Sends one copy, flushes, then waits for release before the second, so the download stays
        // in DOWNLOADING long enough to cancel.
        if (name.equals("/slow.mp3")) {
            out.flush();
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            out.write(BODY);
        }
        exchange.close();
    }

    private String uri(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + name;
    }

    private void start(String action, String key, String value) {
        Intent intent = new Intent(action);
        if (key != null) {
            intent.putExtra(key, value);
        }
        // Calls onStartCommand directly; a null key sends the intent with no extras.
        service.onStartCommand(intent, 0, 0);
    }

    /** The service's broadcasts, each as its action's name and its status or file. */
    private String log() {
        // For example, a status change to QUEUED appears as STATUS_CHANGE:QUEUED, and entries are
        // joined by spaces in the order received.
        return sent.stream().filter(i -> i.getAction().startsWith(PREFIX)).map(i -> i.getAction().substring(PREFIX.length())
                + (i.hasExtra(EXTRA_STATUS) ? ":" + i.getStringExtra(EXTRA_STATUS) : "")
                + (i.hasExtra(EXTRA_FILENAME) ? ":" + i.getStringExtra(EXTRA_FILENAME) : "")).collect(Collectors.joining(" "));
    }

    private AudioCacheMap read(String filename) throws IOException {
        return AudioCacheMap.fromBytes(Files.readAllBytes(host.app.getFileStreamPath(filename).toPath()));
    }

    @Test
    public void downloadsIntoTheCacheFolder() throws Exception {
        String uri = uri("/a.mp3");
        service.onStartCommand(new Intent(ACTION_DOWNLOAD).putExtra(EXTRA_FROM_URI, uri).putExtra(EXTRA_AUTOPLAY, true), 0, 0);
        host.await(() -> log().endsWith(" DOWNLOADED"));
        // The status goes QUEUED, DOWNLOADING, DOWNLOADED, and the final DOWNLOADED broadcast
        // carries the request's autoplay flag.
        assertEquals("STATUS_CHANGE:QUEUED STATUS_CHANGE:DOWNLOADING DOWNLOADING STATUS_CHANGE:DOWNLOADED DOWNLOADED", log());
        assertTrue(sent.get(sent.size() - 1).getBooleanExtra(EXTRA_AUTOPLAY, false));
        File file = new File(service.getCacheDirPath(), "a.mp3");
        assertEquals(file.getPath(), service.getFilePath(uri));
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));

        sent.clear();
        start(ACTION_DOWNLOAD, EXTRA_FROM_URI, uri);
        host.idle();
        // A second request for a cached URI reports READY and ALREADY_IN_CACHE without a new
        // download.
        assertEquals("STATUS_CHANGE:READY ALREADY_IN_CACHE", log());
        // A forced reload finds the file there and does not fetch it again.
        sent.clear();
        service.download(uri, true, false);
        host.await(() -> log().endsWith(" DOWNLOADED"));
        // The server saw one request in total, so the forced reload reused the file on disk.
        assertEquals(1, requests);
    }

    @Test
    public void failedDownloadsEndInError() throws Exception {
        for (String name : new String[] {"/gone.mp3", "/page.mp3"}) {
            String uri = uri(name);
            start(ACTION_DOWNLOAD, EXTRA_FROM_URI, uri);
            host.await(() -> service.getStatus(uri) == ItemStatus.ERROR);
            // Neither failure leaves a file; each error broadcast's EXTRA_FILE names the cause.
            assertFalse(new File(service.getFilePath(uri)).exists());
        }
        List<String> messages = sent.stream().filter(i -> i.getAction().equals(BROADCAST_ERROR))
                .map(i -> i.getStringExtra(EXTRA_FILE)).collect(Collectors.toList());
        assertTrue(messages.get(0), messages.get(0).contains("404"));
        assertTrue(messages.get(1), messages.get(1).contains("text/html"));

        // With no active network, download returns false at once and leaves the URI out of the
        // map.
        shadowOf(host.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(service.download(uri("/a.mp3"), false, false));
        assertFalse(service.contains(uri("/a.mp3")));
    }

    @Test
    public void cancelStopsADownload() throws Exception {
        String uri = uri("/slow.mp3");
        service.download(uri, false, false);
        // Cancelled while the server holds the response; after release the download ends CANCELLED
        // with no partial file.
        host.await(() -> service.getStatus(uri) == ItemStatus.DOWNLOADING);
        service.cancelDownload(uri);
        host.idle();
        release.countDown();
        host.await(() -> service.getStatus(uri) == ItemStatus.CANCELLED);
        assertFalse(new File(service.getFilePath(uri)).exists());
    }

    @Test
    public void deleteRemovesTheCachedFile() throws Exception {
        String uri = uri("/a.mp3");
        service.download(uri, false, false);
        host.await(() -> service.isCached(uri));
        sent.clear();
        start(ACTION_DELETE, EXTRA_FROM_URI, uri);
        host.await(() -> log().endsWith("DELETED"));
        assertEquals("STATUS_CHANGE:READY DELETED", log());
        assertFalse(new File(service.getFilePath(uri)).exists());
        assertFalse(service.isCached(uri));
    }

    @Test
    public void savesAndLoadsTheCacheFiles() throws Exception {
        start(ACTION_LOAD_CACHE, null, null);
        host.await(() -> !service.loading);
        service.setFilePath("u", "/u.mp3");
        service.setAvailable("u", true);
        start(ACTION_SAVE_CACHE, null, null);
        host.await(() -> !service.saving);
        // Opening another file first saves the current map under its own name: the log shows SAVED
        // for the default file before LOADED:other.dat, then SAVED:other.dat before the default
        // loads again.
        service.openFile("other.dat");
        host.await(() -> "other.dat".equals(service.loadedFilename));
        assertFalse(service.contains("u"));
        service.openFile(DEFAULT_CACHE_FILENAME);
        host.await(() -> DEFAULT_CACHE_FILENAME.equals(service.loadedFilename));
        assertTrue(service.isCached("u"));
        assertEquals("/u.mp3", service.getFilePath("u"));
        String d = ":" + DEFAULT_CACHE_FILENAME;
        assertEquals("LOADED" + d + " SAVED" + d + " SAVED" + d + " LOADED:other.dat SAVED:other.dat LOADED" + d, log());

        String folder = service.getCacheDirPath();
        service.setStatus("v", ItemStatus.QUEUED);
        host.idle();
        sent.clear();
        // onDestroy writes the map, including QUEUED entries and the cache folder path, back to
        // the default file.
        service.onDestroy();
        host.await(() -> !sent.isEmpty());
        AudioCacheMap saved = read(DEFAULT_CACHE_FILENAME);
        assertEquals(ItemStatus.QUEUED, saved.getStatus("v"));
        assertEquals(folder, saved.getCacheDirPath());
    }

    @Test
    public void mapsCrossParcelsAndOnlyTheLastReadableLoadCounts() throws Exception {
        service.setStatus("u", ItemStatus.READY);
        start(ACTION_SAVE_CACHE, EXTRA_FILENAME, "a.dat");
        host.await(() -> !service.saving);
        Parcel parcel = Parcel.obtain();
        // Round-trips the saved map through a Parcel to check the status survives.
        parcel.writeParcelable(read("a.dat"), 0);
        parcel.setDataPosition(0);
        assertEquals(ItemStatus.READY, parcel.<AudioCacheMap>readParcelable(getClass().getClassLoader()).getStatus("u"));

        start(ACTION_LOAD_CACHE, EXTRA_FILENAME, "a.dat");
        // b.dat was never written, yet as the later of two loads it becomes the loaded file and u
        // is gone from the map.
        start(ACTION_LOAD_CACHE, EXTRA_FILENAME, "b.dat");
        host.await(() -> sent.stream().filter(i -> i.getAction().equals(LOADER_LOADED)).count() == 2);
        assertEquals("b.dat", service.loadedFilename);
        assertFalse(service.contains("u"));

        // Plain bytes cannot be decoded, so this load broadcasts only ERROR and b.dat stays
        // loaded.
        Files.write(host.app.getFileStreamPath("bad.dat").toPath(), BODY);
        sent.clear();
        start(ACTION_LOAD_CACHE, EXTRA_FILENAME, "bad.dat");
        host.await(() -> !service.loading);
        assertEquals("ERROR", log());
        assertEquals("b.dat", service.loadedFilename);
    }
}
