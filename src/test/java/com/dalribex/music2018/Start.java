/*
 * Launches the app's launcher activity under Robolectric, then prints its title, each list row,
 * the now-playing text and the play/pause control's label. Both audio services go to Host before
 * launch, and host.idle() runs before any view is read.
 */
package com.dalribex.music2018;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric as a launcher would, with the host's part done by Host, and prints
 * what the screen shows. Run by README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Host host = new Host();
        host.bindable(AudioService.class);
        host.bindable(AudioCacheService.class);
        Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        // The class comes from the launch intent, so whichever activity the manifest marks as
        // launcher is started; setup() takes it through create, start and resume.
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        host.idle();
        System.out.println("== " + screen.getTitle() + " (" + launch.getComponent().getShortClassName() + ")");
        ListView list = screen.findViewById(android.R.id.list);
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // A null convertView makes the adapter build each row afresh; the cast requires every
            // row to be a TextView.
            System.out.println("  " + ((TextView) rows.getView(i, null, list)).getText());
        }
        TextView control = screen.findViewById(R.id.play_pause);
        TextView nowPlaying = screen.findViewById(R.id.now_playing);
        System.out.println("Now playing: '" + nowPlaying.getText() + "'; control: " + control.getText()
                + (control.isEnabled() ? "" : " (disabled)"));
    }
}
