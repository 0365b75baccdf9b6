/*
 * Binding callback for the audio service, owned by one Audio30998 activity. On connect it stores
 * the service on the activity, marks it bound, syncs state, reconciles the activity's playlist
 * with the service's, runs any play request that was queued before binding, and refreshes the
 * views. On disconnect it only clears the bound flag; the service reference stays set.
 */
package com.dalribex.music2018;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
    final Audio30998 audioActivity;

    AudioServiceConnection(Audio30998 audio) {
        this.audioActivity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder is cast to ServiceBinder and its result to AudioService, so any other binder
        // type throws ClassCastException here.
        this.audioActivity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.audioActivity.audioServiceBound = true;
        this.audioActivity.syncWithService();
        Audio30998.onServiceAttached();
        if (audioActivity.audioService.getPlaybackState() == PlaybackState.Paused) {
            audioActivity.updatePlaybackControls();
        }
        if (audioActivity.playlist != null && audioActivity.audioService != null) {
            Playlist servicePlaylist = audioActivity.audioService.getPlaylist();
            // An absent or empty service playlist takes the activity's; a matching one is adopted
            // by the activity and its adapter; two different non-empty playlists leave both sides
            // unchanged.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                audioActivity.audioService.setPlaylist(audioActivity.playlist);
                audioActivity.audioService.refresh();
                audioActivity.audioService.setClientName(Audio30998.getClientName());
            } else if (audioActivity.playlist.matches(servicePlaylist)) {
                audioActivity.playlist = servicePlaylist;
                audioActivity.audioService.refresh();
                audioActivity.audioService.setClientName(Audio30998.getClientName());
                AudioGridAdapter adapter = (AudioGridAdapter) audioActivity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // A play request queued before binding runs now and is cleared, so it happens once;
            // this only happens when the activity has a playlist.
            if (audioActivity.playPending) {
                audioActivity.playPendingItem();
                audioActivity.clearPendingPlay();
            }
        }
        // Views are refreshed on every connect, even when the activity has no playlist.
        audioActivity.updateViews();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.audioActivity.audioServiceBound = false;
    }
}
