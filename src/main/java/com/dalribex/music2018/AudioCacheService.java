package com.dalribex.music2018;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * A service that keeps a cache of audio items, downloads items through FileDownloader, and saves and
 * loads the cache through AudioCacheSaver and AudioCacheLoader.
 * <p><p>
 * onStartCommand handles ACTION_SAVE_CACHE and ACTION_LOAD_CACHE (EXTRA_FILENAME, with a default value
 * for a missing or empty extra), ACTION_DOWNLOAD and ACTION_DELETE.
 * <p><p>
 * It broadcasts DOWNLOADED, ALREADY_IN_CACHE, DOWNLOADING, DELETED, ERROR and STATUS_CHANGE for items,
 * and LOADED, SAVED, ERROR and CANCELLED upon finish signals from AudioCacheLoader and AudioCacheSaver.
 * <p><p>
 * When the service is destroyed, the cache is saved to the loaded cache file.
 */
public class AudioCacheService
    extends
    Service
    implements
    CacheStore
{
    /**
     * Broadcast when an item has been downloaded.
     */
    static final String BROADCAST_DOWNLOADED = "com.dalribex.music2018.AudioCache.broadcast.DOWNLOADED";

    /**
     * Broadcast when a requested item already exists in the cache.
     */
    static final String BROADCAST_ALREADY_IN_CACHE = "com.dalribex.music2018.AudioCache.broadcast.ALREADY_IN_CACHE";

    /**
     * Sent when FileDownloader reports that an item's download has begun. It carries
     * EXTRA_FROM_URI and EXTRA_TO_PATH.
     */
    static final String BROADCAST_DOWNLOADING = "com.dalribex.music2018.AudioCache.broadcast.DOWNLOADING";

    /**
     * Broadcast when item status changes.
     */
    static final String BROADCAST_STATUS_CHANGE = "com.dalribex.music2018.AudioCache.broadcast.STATUS_CHANGE";
    /**
     * Sent for download, save and load failures alike. EXTRA_FILE is always set and is empty when
     * no name is known. EXTRA_ERROR_MESSAGE is added only by broadcastErrorMessage.
     */
    static final String BROADCAST_ERROR = "com.dalribex.music2018.AudioCache.broadcast.ERROR";
    /**
     * Sent when an item's cached file has been deleted. It carries EXTRA_FROM_URI and
     * EXTRA_TO_PATH.
     */
    static final String BROADCAST_DELETED = "com.dalribex.music2018.AudioCache.broadcast.DELETED";

    /**
     * Broadcast when the whole cache has been saved.
     */
    static final String BROADCAST_SAVED = "com.dalribex.music2018.AudioCache.broadcast.SAVED";

    /**
     * Broadcast when cache has been loaded.
     */
    static final String BROADCAST_LOADED = "com.dalribex.music2018.AudioCache.broadcast.LOADED";
    /**
     * Sent when a save or a load of the cache file was cancelled. EXTRA_FILENAME names the file.
     */
    static final String BROADCAST_CANCELLED = "com.dalribex.music2018.AudioCache.broadcast.CANCELLED";

    // Broadcasts received from FileDownloader
    static final String DOWNLOADER_DOWNLOADED = "com.dalribex.music2018.FileDownloader.broadcast.DOWNLOADED";
    static final String DOWNLOADER_DOWNLOADING = "com.dalribex.music2018.FileDownloader.broadcast.DOWNLOADING";
    static final String DOWNLOADER_CANCELLED = "com.dalribex.music2018.FileDownloader.broadcast.CANCELLED";
    static final String DOWNLOADER_ERROR = "com.dalribex.music2018.FileDownloader.broadcast.ERROR";

    // Broadcasts received from AudioCacheSaver
    static final String SAVER_SAVED = "com.dalribex.music2018.AudioCacheSaver.broadcast.SAVED";
    static final String SAVER_CANCELLED = "com.dalribex.music2018.AudioCacheSaver.broadcast.CANCELLED";
    static final String SAVER_ERROR = "com.dalribex.music2018.AudioCacheSaver.broadcast.ERROR";

    // Broadcasts received from AudioCacheLoader
    static final String LOADER_LOADED = "com.dalribex.music2018.AudioCacheLoader.broadcast.LOADED";
    static final String LOADER_CANCELLED = "com.dalribex.music2018.AudioCacheLoader.broadcast.CANCELLED";
    static final String LOADER_ERROR = "com.dalribex.music2018.AudioCacheLoader.broadcast.ERROR";

    /**
     * Sent to FileDownloader to stop the download named by EXTRA_FROM_URI. Its prefix names
     * FileDownloader, not this service.
     */
    static final String ACTION_CANCEL = "com.dalribex.music2018.FileDownloader.action.CANCEL";
    /**
     * onStartCommand handles only these actions; it ignores any other action.
     */
    static final String ACTION_SAVE_CACHE = "com.dalribex.music2018.AudioCache.action.SAVE_CACHE";
    static final String ACTION_LOAD_CACHE = "com.dalribex.music2018.AudioCache.action.LOAD_CACHE";
    static final String ACTION_DOWNLOAD = "com.dalribex.music2018.AudioCache.action.DOWNLOAD";
    static final String ACTION_DELETE = "com.dalribex.music2018.AudioCache.action.DELETE";

    // Message data keys
    static final String EXTRA_FROM_URI = "com.dalribex.music2018.extra.FROM_URI";
    static final String EXTRA_TO_PATH = "com.dalribex.music2018.extra.TO_PATH";
    static final String EXTRA_OVERWRITE = "com.dalribex.music2018.extra.OVERWRITE";
    static final String EXTRA_AUTOPLAY = "com.dalribex.music2018.extra.AUTOPLAY";
    static final String EXTRA_AUDIO_CACHE = "com.dalribex.music2018.extra.AUDIO_CACHE";
    static final String EXTRA_FILENAME = "com.dalribex.music2018.extra.FILENAME";
    static final String EXTRA_STATUS = "com.dalribex.music2018.extra.STATUS";
    static final String EXTRA_FILE = "com.dalribex.music2018.extra.FILE";
    static final String EXTRA_ERROR_MESSAGE = "com.dalribex.music2018.extra.ERROR_MESSAGE";
    static final String EXTRA_ACCEPT_HEADER = "com.dalribex.music2018.extra.ACCEPT_HEADER";
    static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.dalribex.music2018.extra.UNACCEPTABLE_MIME_TYPES";

    /** Cache file used when no filename is given. */
    static final String DEFAULT_CACHE_FILENAME = "com.dalribex.music2018_cache.dat";

    /** Cache of items, keyed by source URI. */
    CacheStore cache = new AudioCacheMap();

    /** Name of the cache file that is currently loaded. */
    String loadedFilename = "";

    /** Name of file which needs loading. Can be used to batch an ACTION_LOAD_CACHE request to the end of an ACTION_SAVE_CACHE request. */
    String pendingFilename = "";

    /** Event loop */
    private final Handler handler = new Handler();

    /** Broadcast receiver to pick up broadcasts from downloading audio files. */
    private FileDownloaderReceiver downloaderReceiver;

    /** Broadcast receiver to pick up broadcasts from saving map to local file. */
    private AudioCacheSaverReceiver saverReceiver;

    /** Broadcast receiver to pick up broadcasts from loading map from local file. */
    private AudioCacheLoaderReceiver loaderReceiver;

    /** Indicates whether a save is in progress. */
    boolean saving;

    /** Filename of file which is currently being saved. */
    String savingFilename;

    /** Indicates whether a load is in progress. */
    boolean loading;

    /** Name of file of AudioCache which is being loaded. */
    String loadingFilename;

    /**
     * Listener set by the caller.
     */
    CacheListener listener;

    /**
     * The store methods below delegate to cache. They do nothing, or return a default, while cache
     * is null, as it is after onDestroy.
     */
    @Override
    public final void setItemProgress(
        String fromUri,
        int progress)
    {
        if (null != cache)
        {
            cache.setItemProgress(fromUri, progress);
        }
    }

    @Override
    public final void setAvailable(
        String fromUri,
        boolean isAvailable)
    {
        if (null != cache)
        {
            cache.setAvailable(fromUri, isAvailable);
        }
    }

    @Override
    public final String getCacheDirPath()
    {
        return cache == null ? "" : cache.getCacheDirPath();
    }

    @Override
    public final ItemStatus getStatus(String fromUri)
    {
        return null == cache ? ItemStatus.NONE : cache.getStatus(fromUri);
    }

    /**
     * Starts a download of the given URI unless it is already cached on disk.
     *
     * @param fromUri the source URI
     * @param reloadIfExists download even if the item is cached
     * @param autoplay passed along with the broadcasts
     * @return true if the item was found in the cache or the download was started
     */
    public final boolean download(
        String fromUri,
        boolean reloadIfExists,
        boolean autoplay)
    {
        // With a null or empty URI, or with no cache, this returns false and sends no broadcast.
        if (null != cache
            && null != fromUri
            && fromUri.length() > 0)
        {
            // If it is already downloaded to resolved path, broadcast
            // and return, unless a reload is forced.
            if (!reloadIfExists
                && cache.isCached(fromUri))
            {
                // If it exists on the file system, broadcast and return.
                String toPath = cache.getFilePath(fromUri);
                // A cache entry whose file has gone from disk is not trusted; it falls through to
                // a fresh download.
                File toFile = new File(toPath);
                if (toFile.exists())
                {
                    // READY is set before the broadcast, so receivers that query getStatus see the
                    // final state.
                    cache.setStatus(
                        fromUri,
                        ItemStatus.READY);
                    Intent alreadyInCacheIntent = new Intent();
                    alreadyInCacheIntent.setAction(AudioCacheService.BROADCAST_ALREADY_IN_CACHE);
                    // Every broadcast here adds CATEGORY_DEFAULT. A receiver's filter must list
                    // that category too, or the intent fails the category test.
                    alreadyInCacheIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    alreadyInCacheIntent.putExtra(
                        AudioCacheService.EXTRA_FROM_URI,
                        fromUri);
                    alreadyInCacheIntent.putExtra(
                        AudioCacheService.EXTRA_TO_PATH,
                        toPath);
                    alreadyInCacheIntent.putExtra(
                        AudioCacheService.EXTRA_AUTOPLAY,
                        autoplay);
                    sendBroadcast(alreadyInCacheIntent);
                    return true;
                }
            }

            // If network is unreachable, return false.
            if (NetworkUtils
                .isNetworkAvailable())
            {
                // Set as QUEUED
                cache.setStatus(fromUri, ItemStatus.QUEUED);

                // Ensure the target directory exists.
                File toDir = new File(cache.getCacheDirPath());
                // mkdirs also returns false when the directory already exists, so its result is
                // not checked.
                toDir.mkdirs();

                // Create a file path.
                String toPath = cache.createFilePath(fromUri);
                // The new path is stored first, because the intent below reads it back through
                // getFilePath.
                cache.setFilePath(
                    fromUri,
                    toPath);

                // Start download
                Intent itemIntent = new Intent(
                    this,
                    FileDownloader.class);
                itemIntent.putExtra(
                    AudioCacheService.EXTRA_FROM_URI,
                    fromUri);
                itemIntent
                    .putExtra(
                        AudioCacheService.EXTRA_TO_PATH,
                        cache.getFilePath(fromUri));
                itemIntent.putExtra(
                    AudioCacheService.EXTRA_ACCEPT_HEADER,
                    "audio/*");
                itemIntent.putExtra(
                    AudioCacheService.EXTRA_AUTOPLAY,
                    autoplay);
                // Overwrite is always false here. reloadIfExists only decides whether an existing
                // cached copy is skipped.
                itemIntent.putExtra(
                    AudioCacheService.EXTRA_OVERWRITE,
                    false);
                /*
                 * Responses served as HTML are not acceptable.
                 */
                ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
                unacceptableMimeTypes.add("text/html");
                itemIntent.putStringArrayListExtra(
                    AudioCacheService.EXTRA_UNACCEPTABLE_MIME_TYPES,
                    unacceptableMimeTypes);
                // The item stays QUEUED until FileDownloader broadcasts DOWNLOADING for this URI.
                startService(itemIntent);
                return true;
            }
        }
        // This is reached with no cache, with a null or empty URI, or with no network.
        return false;
    }

    @Override
    public final void setItemStatusAt(
        String fromUri,
        int index,
        ItemStatus status)
    {
        if (null != cache)
        {
            cache.setItemStatusAt(fromUri, index, status);
        }
    }

    /**
     * Starts loading the given cache file.
     * <p>
     * Check loadingFilename to prevent repeat load.
     *
     * @param filename the filename
     */
    final void loadCache(String filename)
    {
        // A null or empty name is dropped, as is a repeat request for the file already loading. A
        // load of a different file replaces loadingFilename, so the earlier load's finish
        // broadcast no longer matches and the loader receiver ignores it.
        if (null != filename
            && filename.length() > 0
            && null != cache
            && !filename
                .equals(loadingFilename))
        {
            Intent loadIntent = new Intent(
                this,
                AudioCacheLoader.class);
            loadIntent.putExtra(
                AudioCacheService.EXTRA_FILENAME,
                filename);
            // The flags are set before startService, so the loader receiver can match LOADED,
            // CANCELLED or ERROR to this request.
            this.loading = true;
            this.loadingFilename = filename;
            startService(loadIntent);
            // A load started directly also satisfies a batched request for the same file.
            if (filename.equals(pendingFilename))
            {
                pendingFilename = "";
            }
        }
    }

    /**
     * Save the cache to the specified filename.
     *
     * @param filename the filename
     */
    private void saveCache(String filename)
    {
        // Null and empty names are ignored.
        if (null != filename
            && filename.length() > 0)
        {
            // Set the cache to be saved. Prevent repeat save.
            if (null != cache
                && !filename
                    .equals(this.savingFilename))
            {
                // Only one save per filename runs at a time; a repeat request is dropped while
                // savingFilename matches it. A save of another file replaces savingFilename.
                Intent saveIntent = new Intent(
                    this,
                    AudioCacheSaver.class);
                // This cast throws ClassCastException if cache holds any CacheStore other than an
                // AudioCacheMap.
                saveIntent.putExtra(
                    AudioCacheService.EXTRA_AUDIO_CACHE,
                    (AudioCacheMap) cache);
                saveIntent.putExtra(
                    AudioCacheService.EXTRA_FILENAME,
                    filename);
                // The flags are set before startService, so the saver receiver can match its
                // finish broadcast by filename.
                this.saving = true;
                this.savingFilename = filename;
                startService(saveIntent);
            }
        }
    }

    /**
     * Open a different cache file.
     *
     * @param filename the filename
     */
    public final void openFile(String filename)
    {
        // There are three cases. With nothing loaded yet, the file loads at once. With a different
        // file loaded, the current file is saved first and the new one is loaded later through
        // pendingFilename. With the same file, any pending load is dropped.
        if (null != filename
            && filename.length() > 0)
        {
            // Load directly if no cache file is loaded yet.
            if (null == loadedFilename
                || loadedFilename.length() == 0)
            {
                loadCache(filename);
            }
            else if (!filename
                .equals(this.loadedFilename))
            {
                /*
                 * After saving cache, load will happen.
                 */
                pendingFilename = filename;
                // The load of pendingFilename starts only when the saver receiver gets SAVED,
                // CANCELLED or ERROR for this file. If a save of loadedFilename is already
                // running, this call is dropped, and that running save's finish triggers the load.
                saveCache(loadedFilename);
            }
            else
            {
                pendingFilename = "";
            }
        }
    }

    /**
     * Asks FileDownloader to cancel the download of the given URI if it is downloading.
     *
     * @param fromUri the source URI
     */
    public final void cancelDownload(String fromUri)
    {
        if (null != cache
            && null != fromUri
            && fromUri.length() > 0)
        {
            ItemStatus status = cache.getStatus(fromUri);
            // Only a DOWNLOADING item gets a cancel request. QUEUED items, and items in any other
            // state, are left as they are.
            if (status != ItemStatus.QUEUED)
            {
                if (status == ItemStatus.DOWNLOADING)
                {
                    Intent cancelIntent = new Intent(ACTION_CANCEL, null, this, FileDownloader.class);
                    cancelIntent.putExtra(
                        AudioCacheService.EXTRA_FROM_URI,
                        fromUri);
                    startService(cancelIntent);
                }
            }
        }
    }

    /**
     * Deletes the cached file of the given URI.
     *
     * @param fromUri the source URI
     * @return true if the item was cached and has been handled
     */
    public final boolean deleteFile(String fromUri)
    {
        // handled becomes true as soon as the item is cached, even when its path is empty or its
        // file is missing.
        boolean handled = false;
        if (null != cache
            && null != fromUri
            && fromUri.length() > 0)
        {
            // While the network is unavailable, nothing is done and false is returned, even for a
            // cached item.
            if (NetworkUtils
                .isNetworkAvailable())
            {
                if (cache.isCached(fromUri))
                {
                    handled = true;
                    /*
                     * Check for file existence; set as READY. If file exists, do a file delete.
                     */
                    String cachePath = cache
                        .getFilePath(fromUri);

                    if (null != cachePath
                        && cachePath.length() > 0)
                    {
                        File f = new File(cachePath);
                        if (f.exists())
                        {
                            // The delete runs in FileDeleteTask. FileDeleteListener receives the
                            // service, the URI and the path.
                            FileDeleteTask task = new FileDeleteTask(
                                new FileDeleteListener(
                                    this,
                                    fromUri,
                                    cachePath));
                            task.execute(cachePath);
                        }
                        else
                        {
                            /*
                             * Make sure that the cache is set accurately if the file does not exist.
                             */
                            cache.setAvailable(
                                fromUri,
                                false);
                            cache.setStatus(
                                fromUri,
                                ItemStatus.READY);
                        }
                    }
                }
            }
        }
        return handled;
    }

    /**
     * Called for a DOWNLOADED report from FileDownloader. autoplay is the value echoed back in
     * that report.
     */
    final void broadcastDownloaded(
        String fromUri,
        String toPath,
        boolean autoplay)
    {
        Intent downloadedIntent = new Intent();
        downloadedIntent
            .setAction(AudioCacheService.BROADCAST_DOWNLOADED);
        downloadedIntent
            .addCategory(Intent.CATEGORY_DEFAULT);
        downloadedIntent.putExtra(
            AudioCacheService.EXTRA_FROM_URI,
            fromUri);
        downloadedIntent.putExtra(
            AudioCacheService.EXTRA_TO_PATH,
            toPath);
        downloadedIntent.putExtra(
            AudioCacheService.EXTRA_AUTOPLAY,
            autoplay);
        sendBroadcast(downloadedIntent);
    }

    final void broadcastSaved(
        String cacheFilename)
    {
        Intent savedIntent = new Intent();
        savedIntent
            .setAction(AudioCacheService.BROADCAST_SAVED);
        savedIntent
            .addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra(
            AudioCacheService.EXTRA_FILENAME,
            cacheFilename);
        sendBroadcast(savedIntent);
    }

    final void broadcastLoaded(
        String cacheFilename)
    {
        Intent loadedIntent = new Intent();
        loadedIntent
            .setAction(AudioCacheService.BROADCAST_LOADED);
        loadedIntent
            .addCategory(Intent.CATEGORY_DEFAULT);
        loadedIntent.putExtra(
            AudioCacheService.EXTRA_FILENAME,
            cacheFilename);
        sendBroadcast(loadedIntent);
    }

    final void broadcastCancelled(
        String cacheFilename)
    {
        Intent cancelledIntent = new Intent();
        cancelledIntent
            .setAction(AudioCacheService.BROADCAST_CANCELLED);
        cancelledIntent
            .addCategory(Intent.CATEGORY_DEFAULT);
        cancelledIntent.putExtra(
            AudioCacheService.EXTRA_FILENAME,
            cacheFilename);
        sendBroadcast(cancelledIntent);
    }

    final void broadcastDownloading(
        String fromUri,
        String toPath)
    {
        Intent downloadingIntent = new Intent();
        downloadingIntent
            .setAction(AudioCacheService.BROADCAST_DOWNLOADING);
        downloadingIntent
            .addCategory(Intent.CATEGORY_DEFAULT);
        downloadingIntent.putExtra(
            AudioCacheService.EXTRA_FROM_URI,
            fromUri);
        downloadingIntent.putExtra(
            AudioCacheService.EXTRA_TO_PATH,
            toPath);
        sendBroadcast(downloadingIntent);
    }

    /**
     * EXTRA_FILE is empty and no message is attached, so receivers cannot tell which item or file
     * failed.
     */
    final void broadcastError()
    {
        Intent fileErrorIntent = new Intent();
        fileErrorIntent.setAction(AudioCacheService.BROADCAST_ERROR);
        fileErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        fileErrorIntent.putExtra(
            AudioCacheService.EXTRA_FILE,
            "");
        sendBroadcast(fileErrorIntent);
    }

    /**
     * This carries both the failing file name and a message text.
     */
    final void broadcastErrorMessage(
        String filename,
        String errorMessage)
    {
        Intent fileErrorIntent = new Intent();
        fileErrorIntent.setAction(AudioCacheService.BROADCAST_ERROR);
        fileErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        fileErrorIntent.putExtra(
            AudioCacheService.EXTRA_ERROR_MESSAGE,
            errorMessage);
        fileErrorIntent.putExtra(
            AudioCacheService.EXTRA_FILE,
            filename);
        sendBroadcast(fileErrorIntent);
    }

    final void broadcastFileError(
        String filename)
    {
        Intent fileErrorIntent = new Intent();
        fileErrorIntent.setAction(AudioCacheService.BROADCAST_ERROR);
        fileErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        fileErrorIntent.putExtra(
            AudioCacheService.EXTRA_FILE,
            filename);
        sendBroadcast(fileErrorIntent);
    }

    /**
     * The status is sent as its enum constant name, so renaming a constant changes the broadcast
     * value. EXTRA_FILE holds the source URI, not a path.
     */
    final void broadcastStatusChange(
        String fromUri,
        ItemStatus status)
    {
        Intent statusChangedIntent = new Intent();
        statusChangedIntent
            .setAction(AudioCacheService.BROADCAST_STATUS_CHANGE);
        statusChangedIntent
            .addCategory(Intent.CATEGORY_DEFAULT);
        statusChangedIntent.putExtra(
            AudioCacheService.EXTRA_STATUS,
            status.name());
        statusChangedIntent.putExtra(
            AudioCacheService.EXTRA_FILE,
            fromUri);
        sendBroadcast(statusChangedIntent);
    }

    final void broadcastDeleted(
        String fromUri,
        String toPath)
    {
        Intent deletedIntent = new Intent();
        deletedIntent.setAction(AudioCacheService.BROADCAST_DELETED);
        deletedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        deletedIntent.putExtra(
            AudioCacheService.EXTRA_FROM_URI,
            fromUri);
        deletedIntent.putExtra(
            AudioCacheService.EXTRA_TO_PATH,
            toPath);
        sendBroadcast(deletedIntent);
    }

    @Override
    public final void setStatus(
        String fromUri,
        ItemStatus status)
    {
        if (null != cache)
        {
            cache.setStatus(fromUri, status);
        }
    }

    @Override
    public final boolean isCached(String fromUri)
    {
        return cache == null ? false : cache.isCached(fromUri);
    }

    @Override
    public final String getFilePath(String fromUri)
    {
        return cache == null ? ""
            : cache.getFilePath(fromUri);
    }

    @Override
    public final String getFileName(String fromUri)
    {
        return cache == null ? ""
            : cache.getFileName(fromUri);
    }

    @Override
    public final String createFilePath(String fromUri)
    {
        return cache == null ? ""
            : cache.createFilePath(fromUri);
    }

    @Override
    public final boolean contains(String fromUri)
    {
        return cache == null ? false : cache
            .contains(fromUri);
    }

    @Override
    public final CacheItem getItem(String fromUri)
    {
        return cache == null ? CacheItem.empty()
            : cache.getItem(fromUri);
    }

    /*
     * Sets the listener for caller.
     */
    @Override
    public final void setListener(
        CacheListener listener)
    {
        this.listener = listener;
    }

    @Override
    public final void setFilePath(String fromUri, String filePath)
    {
        if (null != cache)
        {
            cache.setFilePath(fromUri, filePath);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        // Each bind call gets a new binder that holds this service.
        return new ServiceBinder(this);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onCreate()
     * Create a cache if none is set, and register the receivers for the downloader, saver and loader.
     */
    @Override
    public void onCreate()
    {
        NetworkUtils.context = getApplicationContext();
        // AudioCacheMap.EMPTY is replaced as well, so the service never works on that shared
        // instance.
        if (null == cache
            || cache == AudioCacheMap.EMPTY)
        {
            cache = new AudioCacheMap();
        }

        // Cache changes go to ServiceCallback. onDestroy clears this listener, and a completed
        // load replaces it.
        cache
            .setListener(new ServiceCallback(this));

        // Setup handler to receive broadcasts from FileDownloader.
        if (null == downloaderReceiver)
        {
            IntentFilter downloadIntentFilter = new IntentFilter(
                AudioCacheService.DOWNLOADER_DOWNLOADED);
            downloadIntentFilter
                .addAction(AudioCacheService.DOWNLOADER_DOWNLOADING);
            downloadIntentFilter
                .addAction(AudioCacheService.DOWNLOADER_CANCELLED);
            downloadIntentFilter
                .addAction(AudioCacheService.DOWNLOADER_ERROR);
            downloadIntentFilter
                .addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null)
            {
                // Each receiver is registered only while its field is null. onDestroy unregisters
                // it and nulls the field.
                registerAppReceiver(
                    downloaderReceiver,
                    downloadIntentFilter);
            }
        }

        // Setup handler to receive saver broadcasts.
        if (null == saverReceiver)
        {
            IntentFilter saverIntentFilter = new IntentFilter(
                AudioCacheService.SAVER_SAVED);
            saverIntentFilter
                .addAction(AudioCacheService.SAVER_CANCELLED);
            saverIntentFilter
                .addAction(AudioCacheService.SAVER_ERROR);
            saverIntentFilter
                .addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null)
            {
                registerAppReceiver(
                    saverReceiver,
                    saverIntentFilter);
                this.saving = false;
                this.savingFilename = "";
            }
        }

        // Setup handler to receive loader broadcasts.
        if (null == loaderReceiver)
        {
            IntentFilter loaderIntentFilter = new IntentFilter(
                AudioCacheService.LOADER_LOADED);
            loaderIntentFilter
                .addAction(AudioCacheService.LOADER_CANCELLED);
            loaderIntentFilter
                .addAction(AudioCacheService.LOADER_ERROR);
            loaderIntentFilter
                .addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null)
            {
                registerAppReceiver(
                    loaderReceiver,
                    loaderIntentFilter);
                this.loading = false;
                this.loadingFilename = "";
            }
        }
    }

    /**
     * Registers a receiver for broadcasts sent from within this application.
     *
     * @param receiver the receiver
     * @param filter the intent filter
     */
    private void registerAppReceiver(
        BroadcastReceiver receiver,
        IntentFilter filter)
    {
        // RECEIVER_NOT_EXPORTED exists from API 33. It keeps other apps from delivering these
        // actions, while broadcasts sent from this app still arrive. For apps targeting API 34 or
        // later, registering such a receiver without an export flag throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(
                receiver,
                filter,
                Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(
                receiver,
                filter);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // getAction() is dereferenced directly, so every start intent must carry an action.
        final String action = intent
            .getAction();
        if (action
            .equals(AudioCacheService.ACTION_SAVE_CACHE))
        {
            /*
             * Save cache with the specified filename. Default filename if none was specified or if it was empty.
             */
            String filename = intent
                .getStringExtra(AudioCacheService.EXTRA_FILENAME);
            if (null == filename
                || filename.length() == 0)
            {
                filename = AudioCacheService.DEFAULT_CACHE_FILENAME;
            }
            saveCache(filename);
        }
        else if (action
            .equals(AudioCacheService.ACTION_LOAD_CACHE))
        {
            /*
             * Load cache with the specified filename. Default filename if none was specified or if it was empty.
             */
            String filename = intent
                .getStringExtra(AudioCacheService.EXTRA_FILENAME);
            if (null == filename
                || filename.length() == 0)
            {
                filename = AudioCacheService.DEFAULT_CACHE_FILENAME;
            }
            loadCache(filename);
        }
        else if (action
            .equals(AudioCacheService.ACTION_DOWNLOAD))
        {
            // EXTRA_OVERWRITE becomes reloadIfExists, which forces a fresh download over a cached
            // copy.
            download(intent
                .getStringExtra(AudioCacheService.EXTRA_FROM_URI),
                     intent.getBooleanExtra(
                         AudioCacheService.EXTRA_OVERWRITE,
                         false),
                     intent.getBooleanExtra(
                         AudioCacheService.EXTRA_AUTOPLAY,
                         false));
        }
        else
        {
            if (action
                .equals(AudioCacheService.ACTION_DELETE))
            {
                String fromUri = intent
                    .getStringExtra(AudioCacheService.EXTRA_FROM_URI);
                deleteFile(fromUri);
            }
        }
        // If the process is killed, the service is not restarted until a new start request
        // arrives. Downloads, saves and loads in progress are not resumed.
        return Service.START_NOT_STICKY;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onUnbind(android.content.Intent)
     */
    @Override
    public boolean onUnbind(Intent intent)
    {
        // Returning true makes the system call onRebind when clients bind again.
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy()
    {
        if (null != downloaderReceiver)
        {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        // savingFilename is cleared here, so the repeat-save guard in saveCache cannot skip the
        // final save below. The saver receiver is already unregistered, so that save's completion
        // is not handled here. With nothing loaded, loadedFilename is empty and no final save
        // happens.
        if (null != saverReceiver)
        {
            unregisterReceiver(saverReceiver);
            this.saverReceiver = null;
            this.saving = false;
            this.savingFilename = "";
        }
        if (null != loaderReceiver)
        {
            unregisterReceiver(loaderReceiver);
            this.loaderReceiver = null;
            this.loading = false;
            this.loadingFilename = "";
        }

        /*
         * Save the cache map before nulling the reference and setting the listener null.
         */
        saveCache(this.loadedFilename);

        if (null != this.cache)
        {
            this.cache
                .setListener(null);
        }
        this.cache = null;
    }
}
