/*
 * The background step reads the whole status page and parses it, and the main-thread step hands
 * the result to the listener unless the task was cancelled, in which case onCancelled has already
 * dropped the listener.
 */
package com.dalribex.music2018;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Fetches the /7.html status page of a stream's server and hands the parsed status, or
 * StreamStatus.empty() when the server cannot be read, to the listener.
 */
final class StreamStatusTask extends AsyncTask implements CancellableTask {
    private StreamStatusListener listener;

    StreamStatusTask(StreamStatusListener listener) {
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] streamUris) {
        try {
            // The absolute path /7.html replaces the stream URL's path while keeping its scheme,
            // host and port.
            HttpURLConnection connection = (HttpURLConnection) new URL(new URL((String) streamUris[0]), "/7.html")
                    .openConnection();
            // Both timeouts are ten seconds, so a server that does not answer ends in an
            // IOException and the empty status.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                // The \A delimiter makes next return the whole stream as one token; an empty body
                // gives an empty string, which parse turns into the empty status.
                return StreamStatus.parse(scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "");
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return StreamStatus.empty();
        }
    }

    @Override
    protected final void onPostExecute(Object status) {
        if (!isCancelled() && this.listener != null) {
            this.listener.onMetadataResult((StreamStatus) status);
        }
    }

    @Override
    protected final void onCancelled() {
        this.listener = null;
    }
}
