package com.dorvarix.android.flip.sp.util;

import android.os.AsyncTask;

public class AsyncTaskCompat {

    /** Starts the task on the shared thread pool and returns it, so get() can be chained. */
    public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> executeParallel(
            AsyncTask<Params, Progress, Result> task, Params... params) {
        AsyncTaskCompatHoneycomb.executeParallel(task, params);
        return task;
    }

}
