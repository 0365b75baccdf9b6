package com.dalribex.music2018;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file off the main thread and tells the listener when it is gone.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    private final FileDeleteListener listener;

    FileDeleteTask(FileDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected final Boolean doInBackground(String... paths) {
        File file = new File(paths[0]);
        file.delete();
        return !file.exists();
    }

    @Override
    protected final void onPostExecute(Boolean gone) {
        if (gone) {
            this.listener.onFileDeleted();
        }
    }
}
