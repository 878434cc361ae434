/*
 * Starts an AsyncTask on AsyncTask's shared thread pool, so several tasks started this way can run
 * side by side.
 */
package com.dorvarix.android.flip.sp.util;

import android.os.AsyncTask;

class AsyncTaskCompatHoneycomb {

    static <Params, Progress, Result> void executeParallel(
            AsyncTask<Params, Progress, Result> task, Params... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

}
