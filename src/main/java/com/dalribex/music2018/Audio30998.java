/*
 * Builds the playlist from four parallel string-array resources, shows it in the list and binds
 * both AudioService and AudioCacheService in onCreate. Taps go straight to the audio service once
 * it is bound; a tap made earlier is kept in pendingPosition and playPending so playPendingItem
 * can play it after the connection arrives. updateViews reads the current item, position and
 * playback state from the service, and uses an empty title and a stopped state while unbound. A
 * long press starts a task for the item's info and keeps it in metadataRequest, so cancelling the
 * loading dialog can cancel that task.
 */
package com.dalribex.music2018;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher screen: lists the catalogue, plays a tapped item through AudioService, follows its
 * playback state with a play/pause control, and shows an item's info on a long press.
 */
public class Audio30998 extends ListActivity {
    /**
     * Valid only while audioServiceBound is true; every method here checks the flag before using
     * it, except syncWithService and playPendingItem, which expect a connected service.
     */
    AudioService audioService;
    boolean audioServiceBound;
    /**
     * Read by openCachedFile only when cacheServiceBound is true; clearCacheService sets it back
     * to null.
     */
    AudioCacheService cacheService;
    boolean cacheServiceBound;
    Playlist playlist;

    /** A tap made before AudioService was bound; it is played once the service connects. */
    boolean playPending;
    /**
     * Index into playlist of the latest tap made while unbound; a second early tap overwrites the
     * first, so only one item is ever queued.
     */
    private int pendingPosition;

    /**
     * These start empty; once updateMetadataViews copies them into the view, any that is still
     * empty makes refreshMetadataDialog hide its row.
     */
    String metadataTitle = "";
    String metadataStatus = "";
    String metadataAlbum = "";
    String metadataArtist = "";
    String metadataGenre = "";
    String metadataDetails = "";
    boolean metadataReady;
    /**
     * Kept so that cancelling dialog 3 can cancel the running task; finishMetadataRequest sets it
     * back to null.
     */
    private CancellableTask metadataRequest;
    /**
     * Inflated once in onCreate with no parent and reused as the content of dialog 2, so every
     * info display writes into the same rows.
     */
    private View metadataView;

    private final AudioServiceConnection audioConnection = new AudioServiceConnection(this);
    private final CacheServiceConnection cacheConnection = new CacheServiceConnection(this);
    private Button playPauseButton;
    private TextView nowPlayingView;

    static String getClientName() {
        return "Audio30998";
    }

    static void onServiceAttached() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // The playlist must be loaded before the adapter and the long-press listener read it.
        this.playlist = loadCatalogue();
        setListAdapter(new AudioGridAdapter(this, this.playlist));
        // Returning true consumes the long press, so it is not also handled as a tap that would
        // start playback.
        getListView().setOnItemLongClickListener((parent, view, position, id) -> {
            showItemInfo(this.playlist.get(position));
            return true;
        });
        this.playPauseButton = findViewById(R.id.play_pause);
        this.playPauseButton.setOnClickListener(view -> togglePlayback());
        this.nowPlayingView = findViewById(R.id.now_playing);
        // Posting puts the starter on the view's message queue, so it runs after onCreate has
        // returned rather than during it.
        this.nowPlayingView.post(new DelayedAnimationStarter(this.nowPlayingView,
                AnimationUtils.loadAnimation(this, android.R.anim.fade_in)));
        this.metadataView = getLayoutInflater().inflate(R.layout.metadata, null);
        AdFallbackManager.onCreateNetworks(this);
        // Runs before binding, so the screen starts with an empty title and a disabled play
        // control, because an unbound service reads as Stopped.
        updateViews();
        // Binding completes asynchronously; until the connection reports, taps take the pending
        // path in onListItemClick.
        bindService(new Intent(this, AudioService.class), this.audioConnection, BIND_AUTO_CREATE);
        bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdFallbackManager.onResumeNetworks(this);
    }

    @Override
    protected void onPause() {
        // Ad networks are paused before super.onPause, mirroring onResume, where they resume after
        // super.onResume.
        AdFallbackManager.onPauseNetworks(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The state listener is cleared before unbinding, so the service stops calling updateViews
        // on an activity that is being destroyed.
        if (this.audioServiceBound) {
            this.audioService.stateListener = null;
            unbindService(this.audioConnection);
            this.audioServiceBound = false;
        }
        if (this.cacheServiceBound) {
            unbindService(this.cacheConnection);
            this.cacheServiceBound = false;
        }
        super.onDestroy();
    }

    /**
     * Entry i of each array describes item i, and titles sets the count; if any other array is
     * shorter, the loop throws ArrayIndexOutOfBoundsException.
     */
    private Playlist loadCatalogue() {
        String[] titles = getResources().getStringArray(R.array.catalogue_titles);
        String[] details = getResources().getStringArray(R.array.catalogue_details);
        String[] uris = getResources().getStringArray(R.array.catalogue_uris);
        String[] kinds = getResources().getStringArray(R.array.catalogue_kinds);
        List<AudioItem> items = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            // Only the exact string "stream" marks a stream; any other kind, including one that
            // differs only in case, makes a file item.
            items.add(new AudioItem(titles[i], details[i], uris[i], "stream".equals(kinds[i])));
        }
        return new Playlist(items);
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        if (this.audioServiceBound) {
            this.audioService.play(this.playlist.get(position));
        } else {
            this.pendingPosition = position;
            this.playPending = true;
        }
    }

    private void togglePlayback() {
        if (this.audioServiceBound) {
            // Any state other than Playing calls resume; updatePlaybackControls enables the button
            // only for Playing and Paused.
            if (this.audioService.getPlaybackState() == PlaybackState.Playing) {
                this.audioService.pause();
            } else {
                this.audioService.resume();
            }
        }
    }

    /** Makes the screen follow the bound service's playback. */
    final void syncWithService() {
        // A method reference, so every state change the service reports reruns updateViews on this
        // activity until onDestroy clears it.
        this.audioService.stateListener = this::updateViews;
    }

    final void playPendingItem() {
        this.audioService.play(this.playlist.get(this.pendingPosition));
    }

    final void clearPendingPlay() {
        this.playPending = false;
    }

    final void clearCacheService() {
        this.cacheService = null;
    }

    final void updatePlaybackControls() {
        // Example: unbound gives Stopped, so the button is disabled and labelled play; Paused
        // gives an enabled play button; Playing gives an enabled pause button.
        PlaybackState state = this.audioServiceBound ? this.audioService.getPlaybackState() : PlaybackState.Stopped;
        this.playPauseButton.setEnabled(state == PlaybackState.Playing || state == PlaybackState.Paused);
        this.playPauseButton.setText(state == PlaybackState.Playing ? R.string.pause : R.string.play);
    }

    final void updateViews() {
        AudioItem item = this.audioServiceBound ? this.audioService.getCurrentItem() : null;
        this.nowPlayingView.setText(item == null ? "" : item.getTitle());
        if (this.audioServiceBound) {
            // Scrolls the list so that the service's current position is selected.
            getListView().setSelection(this.audioService.getPosition());
        }
        updatePlaybackControls();
    }

    /**
     * Shows dialog 3 while the info is fetched: the stream server's status for a stream, the tags
     * of the cached file for a file item.
     */
    private void showItemInfo(AudioItem item) {
        this.metadataReady = false;
        // Dialog 3 is the loading dialog built in onCreateDialog; with this dialog API it is
        // created on first use and reused after that.
        showDialog(3);
        if (item.isStream()) {
            StreamStatusTask task = new StreamStatusTask(new MetadataResultHandler(this, item));
            this.metadataRequest = task;
            task.execute(item.getUri());
        } else {
            MetadataTask task = new MetadataTask(new FileMetadataHandler(this, item));
            this.metadataRequest = task;
            // When the item is not cached, the task receives an array that holds a single null
            // descriptor.
            task.execute(new AssetFileDescriptor[]{openCachedFile(item)});
        }
    }

    /** The item's cached file, or null when it is not cached. */
    private AssetFileDescriptor openCachedFile(AudioItem item) {
        // isCached reads only the item's available flag, so an item whose file is not yet
        // available counts as not cached.
        if (this.cacheServiceBound && this.cacheService.isCached(item.getUri())) {
            try {
                return getContentResolver().openAssetFileDescriptor(
                        Uri.fromFile(new File(this.cacheService.getFilePath(item.getUri()))), "r");
            } catch (FileNotFoundException e) {
                // A file that cannot be opened is treated the same as an item that is not cached.
                return null;
            }
        }
        return null;
    }

    final void finishMetadataRequest() {
        this.metadataRequest = null;
    }

    final void updateMetadataViews() {
        ((TextView) this.metadataView.findViewById(R.id.metadata_title)).setText(this.metadataTitle);
        ((TextView) this.metadataView.findViewById(R.id.metadata_status)).setText(this.metadataStatus);
        ((TextView) this.metadataView.findViewById(R.id.metadata_album)).setText(this.metadataAlbum);
        ((TextView) this.metadataView.findViewById(R.id.metadata_artist)).setText(this.metadataArtist);
        ((TextView) this.metadataView.findViewById(R.id.metadata_genre)).setText(this.metadataGenre);
        ((TextView) this.metadataView.findViewById(R.id.metadata_details)).setText(this.metadataDetails);
    }

    /** Hides the rows of the info dialog that have nothing to show. */
    final void refreshMetadataDialog() {
        // The layout's root must be a ViewGroup whose direct children are all TextViews; any other
        // child makes the cast below throw.
        ViewGroup rows = (ViewGroup) this.metadataView;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = (TextView) rows.getChildAt(i);
            // Example: with metadataGenre empty, the genre row becomes GONE and takes no space; it
            // shows again on the next refresh after it gets text.
            row.setVisibility(row.getText().length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 2 shows the shared metadata view with an OK button, and dialog 3 is the
        // cancellable loading message.
        if (id == 2) {
            return new AlertDialog.Builder(this).setView(this.metadataView)
                    .setPositiveButton(android.R.string.ok, null).create();
        }
        if (id == 3) {
            return new AlertDialog.Builder(this).setMessage(R.string.metadata_loading)
                    .setOnCancelListener(dialog -> {
                        // The request is null once it has finished; finishMetadataRequest runs in
                        // both cases.
                        if (this.metadataRequest != null) {
                            this.metadataRequest.cancel(true);
                        }
                        finishMetadataRequest();
                    }).create();
        }
        return super.onCreateDialog(id);
    }
}
