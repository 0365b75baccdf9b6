/*
 * Drives launches through ActivityLauncher, PlaybackController and AdFallbackManager under
 * Robolectric, where nothing posted to the main looper runs until a test idles it. Each test
 * triggers a launch, checks what has not happened yet, idles, and then checks what was started, so
 * the placement of the idle calls is what the assertions measure. The fallback test reads
 * AdFallbackManager's static fields by reflection, since their values are shared by every
 * instance.
 */
package com.dalribex.music2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AdLaunchTest {
    /**
     * The launches in these tests are posted to the main looper, so no activity or service start
     * shows up until this runs.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherStartsActivityOnceInterstitialHasClosed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        ComponentName main = new ComponentName(activity, Audio30998.class);
        ActivityLauncher.startIntentActivity(activity, new Intent().setComponent(main));
        // The launch is not immediate: the check before idling finds no started activity.
        assertNull(shadow.getNextStartedActivity());
        idle();
        assertEquals(main, shadow.getNextStartedActivity().getComponent());

        // Launching by client name and screen name resolves to the same Audio30998 component and
        // adds FLAG_ACTIVITY_CLEAR_TOP.
        ActivityLauncher.startActivityByName(activity, Audio30998.getClientName(), "main");
        idle();
        Intent byName = shadow.getNextStartedActivity();
        assertEquals(main, byName.getComponent());
        assertTrue((byName.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // An unknown name starts nothing, even after idling, and does not throw.
        ActivityLauncher.startActivityByName(activity, "Missing", "missing");
        idle();
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void audioPausedForInterstitialIsRestartedWhenItCloses() {
        // Every source gets a 60000 ms duration and no preparation delay, so an item can reach
        // Playing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Host host = new Host();
        AudioService service = host.bindable(AudioService.class);
        host.bindable(AudioCacheService.class);
        Audio30998 screen = Robolectric.buildActivity(Audio30998.class).setup().get();
        host.idle();
        // Arrays let the lambdas record values, since captured locals must be effectively final;
        // index 0 is for a launch with nothing playing, index 1 for one with playback running.
        Intent[] restart = new Intent[2];
        PlaybackState[] during = new PlaybackState[1];
        PlaybackController.prepare();
        PlaybackController.launch(screen,
                () -> restart[0] = shadowOf(host.app).peekNextStartedService());
        host.idle();
        assertNull(restart[0]);

        shadowOf(screen.getListView()).performItemClick(0);
        host.idle();
        assertEquals(PlaybackState.Playing, service.getPlaybackState());
        // Inside the callback the audio is already Paused and a PLAY_IF_PAUSED start is queued;
        // Host delivers it on the next idle, which brings playback back to Playing.
        PlaybackController.launch(screen, () -> {
            during[0] = service.getPlaybackState();
            restart[1] = shadowOf(host.app).peekNextStartedService();
        });
        host.idle();
        assertEquals(PlaybackState.Paused, during[0]);
        assertEquals(AudioService.ACTION_PLAY_IF_PAUSED, restart[1].getAction());
        assertEquals(PlaybackState.Playing, service.getPlaybackState());
    }

    @Test
    public void fallbackSearchAdvancesSharedIndexAndShowsNoNetwork() throws Exception {
        Field index = AdFallbackManager.class.getDeclaredField("fallbackIndex");
        Field leadBolt = AdFallbackManager.class.getDeclaredField("fallbackNetworkSix");
        index.setAccessible(true);
        leadBolt.setAccessible(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        AdFallbackManager manager = new AdFallbackManager();
        manager.resetFallbackIndex();
        manager.getNextFallbackNetwork(activity, container);
        new AdFallbackManager().getNextFallbackNetwork(activity, container);
        manager.getNextFallbackNetwork(activity, null);
        // After three calls the shared index reads 2, while one call after a reset reads 1; no
        // view is added to the container and the sixth network slot stays null.
        assertEquals(2, index.getInt(null));
        assertNull(leadBolt.get(null));
        assertEquals(0, container.getChildCount());

        manager.resetFallbackIndex();
        manager.getNextFallbackNetwork(activity, container);
        assertEquals(1, index.getInt(null));
    }

    @Test
    public void findAdViewSearchesTreeForViewAsWideAsAd() {
        Context context = Robolectric.buildActivity(Activity.class).get();
        FrameLayout container = new FrameLayout(context);
        LinearLayout row = new LinearLayout(context);
        View slot = new View(context);
        row.addView(new View(context));
        row.addView(slot);
        container.addView(row);
        // Layout sets widths without a measure pass: container and row are 480 wide and the slot
        // 320, so the depth-first search reaches the slot through the row's second child; nothing
        // is 300 wide.
        container.layout(0, 0, 480, 100);
        row.layout(0, 0, 480, 50);
        slot.layout(0, 0, 320, 50);
        assertSame(slot, ViewFinder.findAdView(container, 320));
        assertNull(ViewFinder.findAdView(container, 300));
    }

    @Test
    public void failedAdLoadLaunchesAtOnceAndOnlyOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] runs = new int[1];
        PlaybackController.prepare();
        PlaybackController.launch(activity, () -> runs[0]++);
        // A load failure runs the callback at once without idling, and idling afterwards must not
        // run it a second time.
        new InterstitialAdListener(PlaybackController.manager).onAdFailedToLoad(3);
        assertEquals(1, runs[0]);
        idle();
        assertEquals(1, runs[0]);
    }
}
