/*
 * Each download request runs on a new thread, while a cancel request only adds its URI to a shared
 * synchronized set that the copy loop checks between reads. A download streams the response into
 * the target file and deletes the partial file on a bad response code, an unacceptable content
 * type, an I/O failure or a cancel. A request ends with one final report (DOWNLOADED, CANCELLED or
 * ERROR), sent after a DOWNLOADING report only when a transfer is attempted.
 */
package com.dalribex.music2018;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Downloads EXTRA_FROM_URI over HTTP to EXTRA_TO_PATH on a thread of its own, and reports with the
 * DOWNLOADER_* broadcasts of AudioCacheService. An ACTION_CANCEL start for a URI stops its download.
 */
public final class FileDownloader extends Service {
    /** URIs whose running download is to stop. */
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A cancel only marks the URI; the running download stops at its next check before a read.
        if (AudioCacheService.ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled.add(intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI));
        } else {
            // Each download gets its own thread, so several URIs can transfer at once; the intent
            // is final so the thread can read it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    download(intent);
                }
            }).start();
        }
        return Service.START_NOT_STICKY;
    }

    private void download(Intent request) {
        String fromUri = request.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
        String toPath = request.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
        // The report starts as DOWNLOADED and is replaced on cancel or error; it carries the path
        // and echoes the request's autoplay flag so the receiver can pass it on.
        Intent report = new Intent(AudioCacheService.DOWNLOADER_DOWNLOADED);
        report.putExtra(AudioCacheService.EXTRA_TO_PATH, toPath);
        report.putExtra(AudioCacheService.EXTRA_AUTOPLAY, request.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false));
        File toFile = new File(toPath);
        // A cancel left over from a download that had already ended does not stop this one.
        this.cancelled.remove(fromUri);
        // An existing file is kept and reported as DOWNLOADED unless the request asks to
        // overwrite, and then no DOWNLOADING report is sent.
        if (request.getBooleanExtra(AudioCacheService.EXTRA_OVERWRITE, false) || !toFile.exists()) {
            send(new Intent(AudioCacheService.DOWNLOADER_DOWNLOADING).putExtra(AudioCacheService.EXTRA_TO_PATH, toPath), fromUri);
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(fromUri).openConnection();
                connection.setRequestProperty("Accept", request.getStringExtra(AudioCacheService.EXTRA_ACCEPT_HEADER));
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
                }
                // Only the media type before any parameters is compared, so "audio/mpeg;
                // charset=x" becomes "audio/mpeg"; String.valueOf turns a missing type into the
                // text "null".
                String type = String.valueOf(connection.getContentType()).split(";")[0].trim();
                List<String> unacceptable = request.getStringArrayListExtra(AudioCacheService.EXTRA_UNACCEPTABLE_MIME_TYPES);
                if (unacceptable != null && unacceptable.contains(type)) {
                    throw new IOException("Unacceptable content type " + type);
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(toFile);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    // The cancel check comes before each read, so a cancel stops the copy within
                    // one more 8192-byte buffer.
                    while (!this.cancelled.contains(fromUri) && (count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                    in.close();
                }
                // remove both tests for a cancel and clears its mark, so the mark does not also
                // stop a later download of the same URI.
                if (this.cancelled.remove(fromUri)) {
                    toFile.delete();
                    report = new Intent(AudioCacheService.DOWNLOADER_CANCELLED);
                }
            } catch (IOException e) {
                // A partial file is removed so that a later request without overwrite does not
                // take it as complete at the exists check.
                toFile.delete();
                report = new Intent(AudioCacheService.DOWNLOADER_ERROR).putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, e.toString());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        send(report, fromUri);
    }

    private void send(Intent report, String fromUri) {
        // Every report gets the default category and the source URI, which receivers use to find
        // the cache item.
        report.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(report.putExtra(AudioCacheService.EXTRA_FROM_URI, fromUri));
    }
}
