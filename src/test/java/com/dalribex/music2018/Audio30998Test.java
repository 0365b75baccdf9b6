/*
 * Exercises the Audio30998 list screen: its catalogue, its binding to AudioService and
 * AudioCacheService through Host, playback of streams and of files fetched through the cache, and
 * playlist syncing on connect. The media info provider appends every prepared data source to
 * played, so a test can check exactly which URL or local path reached the player. Main-looper work
 * and started-service intents only happen when Host idles, and downloads and cache loads finish on
 * other threads, so tests wait with host.await before reading results.
 */
package com.dalribex.music2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Audio30998Test {
    private final Host host = new Host();
    private final List<DataSource> played = new ArrayList<>();
    private AudioService audioService;
    private AudioCacheService cacheService;

    @Before
    public void setUp() {
        // Each prepared source is recorded and gets a 1000 ms duration, so playback can reach
        // Playing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        audioService = host.bindable(AudioService.class);
        cacheService = host.bindable(AudioCacheService.class);
    }

    /**
     * Creates, starts and resumes the screen, then idles so both bindings connect and queued
     * service starts are delivered.
     */
    private Audio30998 start() {
        Audio30998 screen = Robolectric.buildActivity(Audio30998.class).setup().get();
        host.idle();
        return screen;
    }

    @Test
    public void startListsTheCatalogueAndBindsBothServices() throws Exception {
        Audio30998 screen = start();
        assertEquals(4, screen.getListAdapter().getCount());
        assertEquals("Local Radio", ((AudioItem) screen.getListAdapter().getItem(0)).getTitle());
        assertSame(audioService, screen.audioService);
        assertSame(cacheService, screen.cacheService);
        // The cache file loads on a background thread, so the test polls until the service reports
        // its file name.
        host.await(() -> "Audio30998_cache.dat".equals(cacheService.loadedFilename));
    }

    @Test
    public void tapOnAStreamPlaysItsUrlAndTheControlPausesAndResumes() {
        Audio30998 screen = start();
        Button control = screen.findViewById(R.id.play_pause);
        // The play/pause button is disabled until an item is playing.
        assertFalse(control.isEnabled());
        screen.onListItemClick(screen.getListView(), null, 0, 0);
        host.idle();
        // A stream item is played straight from its URL, without a download.
        assertEquals(Arrays.asList(DataSource.toDataSource("http://127.0.0.1:8000/stream")), played);
        assertEquals(PlaybackState.Playing, audioService.getPlaybackState());
        assertEquals("Pause", control.getText().toString());
        control.performClick();
        assertEquals(PlaybackState.Paused, audioService.getPlaybackState());
        assertEquals("Play", control.getText().toString());
        control.performClick();
        assertEquals(PlaybackState.Playing, audioService.getPlaybackState());
        // A start with PLAY_IF_PAUSED resumes the paused item.
        audioService.pause();
        Intent resume = new Intent(AudioService.ACTION_PLAY_IF_PAUSED, null, host.app, AudioService.class);
        host.app.startService(resume.putExtra(AudioService.EXTRA_AUDIO_ITEM, screen.playlist.get(0)));
        host.idle();
        assertEquals(PlaybackState.Playing, audioService.getPlaybackState());
    }

    @Test
    public void tapOnAFileDownloadsItThroughTheCacheAndPlaysTheLocalFile() throws Exception {
        // Port 0 lets the system pick a free port; the handler serves the same four-byte audio
        // body for every path.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write(new byte[]{1, 2, 3, 4});
            exchange.close();
        });
        server.start();
        try {
            Audio30998 screen = start();
            // A cache loaded after the tap would replace the entry of its download.
            host.await(() -> "Audio30998_cache.dat".equals(cacheService.loadedFilename));
            String uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/tap.wav";
            // A one-item playlist whose item is not a stream, pointing at the local server, so the
            // tap goes through the cache.
            screen.playlist = new Playlist(Arrays.asList(new AudioItem("Tap", "", uri, false)));
            screen.onListItemClick(screen.getListView(), null, 0, 0);
            host.await(() -> audioService.getPlaybackState() == PlaybackState.Playing);
            String path = cacheService.getFilePath(uri);
            assertEquals(4, new File(path).length());
            // The second tap finds the file in the cache.
            screen.onListItemClick(screen.getListView(), null, 0, 0);
            // A cached item enters Preparing on the tap itself, with no await; across both taps
            // the player only ever gets the local path, never the remote URL.
            assertEquals(PlaybackState.Preparing, audioService.getPlaybackState());
            host.await(() -> audioService.getPlaybackState() == PlaybackState.Playing);
            assertEquals(ItemStatus.READY, cacheService.getStatus(uri));
            assertEquals(Arrays.asList(DataSource.toDataSource(path), DataSource.toDataSource(path)), played);
            new File(path).delete();
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aTapBeforeTheServiceIsBoundIsPlayedWhenItBinds() {
        // Only created, not started, so no service is bound yet and the tap is kept pending until
        // the binding connects.
        ActivityController<Audio30998> controller = Robolectric.buildActivity(Audio30998.class).create();
        Audio30998 screen = controller.get();
        screen.onListItemClick(screen.getListView(), null, 0, 0);
        assertTrue(screen.playPending);
        controller.start().resume().visible();
        host.idle();
        assertFalse(screen.playPending);
        assertEquals(PlaybackState.Playing, audioService.getPlaybackState());
    }

    @Test
    public void connectingSyncsThePlaylists() {
        // An empty service playlist takes the screen's.
        Audio30998 screen = start();
        assertSame(screen.playlist, audioService.getPlaylist());
        screen.finish();

        // A matching one is shared by the screen and its adapter.
        Playlist same = new Playlist(Arrays.asList(screen.playlist.get(0), screen.playlist.get(1),
                screen.playlist.get(2), screen.playlist.get(3)));
        audioService.setPlaylist(same);
        screen = start();
        assertSame(same, screen.playlist);

        // A different one leaves both.
        Playlist other = new Playlist(Arrays.asList(new AudioItem("Other", "", "http://127.0.0.1/other", true)));
        audioService.setPlaylist(other);
        screen = start();
        assertSame(other, audioService.getPlaylist());
        // The screen keeps its own four-item catalogue instead of adopting the one-item service
        // playlist.
        assertEquals(4, screen.playlist.size());
    }

    /** Records the lifecycle calls that AdFallbackManager forwards. */
    static final class RecordingNetwork extends LeadBoltNetwork {
        /**
         * Kept in call order so the test checks both which calls arrive and in what order.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void onCreate(Activity activity) {
            calls.add("create");
        }

        @Override
        public void onResume(Activity activity) {
            calls.add("resume");
        }

        @Override
        public void onPause(Activity activity) {
            calls.add("pause");
        }
    }

    @Test
    public void theScreenAnimatesNowPlayingAndForwardsItsLifecycleToTheAdNetworks() throws Exception {
        RecordingNetwork network = new RecordingNetwork();
        // The slot is static, so the recorder goes in before the screen is built and is cleared in
        // finally so later tests start without it.
        Field slot = AdFallbackManager.class.getDeclaredField("fallbackNetworkSix");
        slot.setAccessible(true);
        slot.set(null, network);
        try {
            ActivityController<Audio30998> controller = Robolectric.buildActivity(Audio30998.class).setup();
            host.idle();
            View nowPlaying = controller.get().findViewById(R.id.now_playing);
            // Setup starts one animation on the now-playing view; setup forwards create and
            // resume, and pausing adds the third call.
            assertEquals(1, shadowOf(nowPlaying).getAnimations().size());
            controller.pause();
            assertEquals(Arrays.asList("create", "resume", "pause"), network.calls);
        } finally {
            slot.set(null, null);
        }
    }

    @Test
    public void playlistsMatchOnTheSameUrisInTheSameOrder() {
        AudioItem a = new AudioItem("A", "", "http://127.0.0.1/a", true);
        AudioItem b = new AudioItem("B", "", "http://127.0.0.1/b", false);
        Playlist ab = new Playlist(Arrays.asList(a, b));
        // Titles and descriptions do not matter: only the URIs, in the same order and count, and a
        // null playlist never matches.
        assertTrue(ab.matches(new Playlist(Arrays.asList(new AudioItem("A2", "x", a.getUri(), true), b))));
        assertFalse(ab.matches(new Playlist(Arrays.asList(b, a))));
        assertFalse(ab.matches(new Playlist(Arrays.asList(a))));
        assertFalse(ab.matches(null));
    }

    @Test
    public void disconnectsClearTheFlagsAndOnlyTheCacheServiceReference() {
        Audio30998 screen = start();
        // The connections are built directly and told of a disconnect; both clear their bound
        // flag, but only the cache connection drops its service reference.
        new CacheServiceConnection(screen).onServiceDisconnected(null);
        new AudioServiceConnection(screen).onServiceDisconnected(null);
        assertFalse(screen.cacheServiceBound);
        assertNull(screen.cacheService);
        assertFalse(screen.audioServiceBound);
        assertSame(audioService, screen.audioService);
    }
}
