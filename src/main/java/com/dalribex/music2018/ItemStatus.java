package com.dalribex.music2018;

/**
 * The state of a cached item. The names are sent in status broadcasts.
 */
enum ItemStatus {
    NONE,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    READY,
    CANCELLED,
    ERROR
}
