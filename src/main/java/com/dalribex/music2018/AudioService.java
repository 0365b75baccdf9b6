package com.dalribex.music2018;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the items of its playlist with a MediaPlayer. A stream is played from its URL; a file item
 * is asked for from AudioCacheService and played from its local path once the cache reports it.
 */
public class AudioService extends Service {
    /** Resumes the item in EXTRA_AUDIO_ITEM if playback of it is paused. */
    static final String ACTION_PLAY_IF_PAUSED = "com.example.music2018.audio.action.PLAY_IF_PAUSED";
    static final String EXTRA_AUDIO_ITEM = "com.example.music2018.extra.AUDIO_ITEM";

    private Playlist playlist;
    /** Position of the current item in the playlist, -1 when it is not in it. */
    private int position = -1;
    private AudioItem currentItem;
    private PlaybackState state = PlaybackState.Stopped;
    private MediaPlayer player;
    private String clientName;

    /** Told of every change of the playback state; set by the bound screen. */
    Runnable stateListener;

    /** Plays a cached file when the cache reports the current item with autoplay set. */
    private final BroadcastReceiver cacheReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false) && currentItem != null
                    && currentItem.getUri().equals(intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI))) {
                startPlayer(intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH));
            }
        }
    };

    @Override
    public void onCreate() {
        IntentFilter filter = new IntentFilter(AudioCacheService.BROADCAST_DOWNLOADED);
        filter.addAction(AudioCacheService.BROADCAST_ALREADY_IN_CACHE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(cacheReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_PLAY_IF_PAUSED.equals(intent.getAction()) && state == PlaybackState.Paused) {
            AudioItem item = (AudioItem) intent.getSerializableExtra(EXTRA_AUDIO_ITEM);
            if (item != null && item.getUri().equals(currentItem.getUri())) {
                resume();
            }
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(cacheReceiver);
        stopPlayer();
    }

    final PlaybackState getPlaybackState() {
        return this.state;
    }

    final Playlist getPlaylist() {
        return this.playlist;
    }

    final void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    final void setClientName(String clientName) {
        this.clientName = clientName;
    }

    final AudioItem getCurrentItem() {
        return this.currentItem;
    }

    final int getPosition() {
        return this.position;
    }

    /**
     * Brings the position in line with the playlist now held: the current item's place in it, or
     * -1.
     */
    final void refresh() {
        this.position = -1;
        for (int i = 0; this.playlist != null && this.currentItem != null && i < this.playlist.size(); i++) {
            if (this.playlist.get(i).getUri().equals(this.currentItem.getUri())) {
                this.position = i;
                break;
            }
        }
    }

    final void play(AudioItem item) {
        this.currentItem = item;
        refresh();
        if (item.isStream()) {
            startPlayer(item.getUri());
        } else {
            stopPlayer();
            setState(PlaybackState.Preparing);
            Intent intent = new Intent(AudioCacheService.ACTION_DOWNLOAD, null, this, AudioCacheService.class);
            intent.putExtra(AudioCacheService.EXTRA_FROM_URI, item.getUri());
            intent.putExtra(AudioCacheService.EXTRA_AUTOPLAY, true);
            startService(intent);
        }
    }

    final void pause() {
        if (this.state == PlaybackState.Playing) {
            this.player.pause();
            setState(PlaybackState.Paused);
        }
    }

    final void resume() {
        if (this.state == PlaybackState.Paused) {
            this.player.start();
            setState(PlaybackState.Playing);
        }
    }

    private void startPlayer(String source) {
        stopPlayer();
        this.player = new MediaPlayer();
        try {
            this.player.setDataSource(source);
        } catch (IOException e) {
            stopPlayer();
            return;
        }
        this.player.setOnPreparedListener(mediaPlayer -> {
            mediaPlayer.start();
            setState(PlaybackState.Playing);
        });
        this.player.setOnCompletionListener(mediaPlayer -> stopPlayer());
        setState(PlaybackState.Preparing);
        this.player.prepareAsync();
    }

    private void stopPlayer() {
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
        setState(PlaybackState.Stopped);
    }

    private void setState(PlaybackState state) {
        this.state = state;
        if (this.stateListener != null) {
            this.stateListener.run();
        }
    }
}
