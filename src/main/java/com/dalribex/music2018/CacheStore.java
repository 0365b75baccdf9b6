package com.dalribex.music2018;

/**
 * A cache of audio items keyed by their source URI: each item's status, local file path,
 * availability and download progress.
 */
interface CacheStore {
    void setItemProgress(String fromUri, int progress);

    void setAvailable(String fromUri, boolean isAvailable);

    /** The folder that holds the cached files. */
    String getCacheDirPath();

    /** NONE for an item that is not in the cache. */
    ItemStatus getStatus(String fromUri);

    /** Sets the status of the item the caller holds at the given position. */
    void setItemStatusAt(String fromUri, int index, ItemStatus status);

    void setStatus(String fromUri, ItemStatus status);

    /** Whether the item's file is available. */
    boolean isCached(String fromUri);

    String getFilePath(String fromUri);

    String getFileName(String fromUri);

    /** A path in the cache folder for the given URI's file. */
    String createFilePath(String fromUri);

    boolean contains(String fromUri);

    CacheItem getItem(String fromUri);

    /** The listener is told of every status change. */
    void setListener(CacheListener listener);

    void setFilePath(String fromUri, String filePath);
}
