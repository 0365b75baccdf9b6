package com.dalribex.music2018;

/**
 * A running request for an item's info, as the screen keeps it; AsyncTask supplies cancel.
 */
interface CancellableTask {
    boolean cancel(boolean mayInterruptIfRunning);
}
