/*
 * Receives the parsed server status, or the empty one, from StreamStatusTask.
 */
package com.dalribex.music2018;

interface StreamStatusListener {
    void onMetadataResult(StreamStatus status);
}
