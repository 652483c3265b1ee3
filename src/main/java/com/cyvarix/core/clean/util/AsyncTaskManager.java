/*
 * Runs Runnables on AsyncTask's shared thread pool and keeps each live task under an int id so a
 * caller can cancel it later. getInstance creates the singleton lazily without synchronization.
 * Reusing an id replaces the stored entry without cancelling the earlier task, which then can no
 * longer be cancelled by id.
 */
package com.cyvarix.core.clean.util;

import android.os.AsyncTask;
import android.util.SparseArray;

public class AsyncTaskManager {

    private static AsyncTaskManager instance;
    private SparseArray<AsyncTask> tasks;

    private AsyncTaskManager() {
        tasks = new SparseArray<>();
    }

    public static AsyncTaskManager getInstance() {
        if (instance == null) {
            instance = new AsyncTaskManager();
        }
        return instance;
    }

    /**
     * cancel(true) interrupts the worker thread; the runnable stops early only if it reacts to
     * that interrupt.
     */
    public void cancelTask(int taskID) {
        AsyncTask task = tasks.get(taskID);
        if (task != null) {
            tasks.remove(taskID);
            task.cancel(true);
        }
    }

    public void executeTask(final Runnable runnable, final int taskID) {
        AsyncTask task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                runnable.run();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // A later task under the same id keeps its entry.
                if (tasks.get(taskID) == this) {
                    tasks.remove(taskID);
                }
            }
        };
        // 设置线程池
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
        tasks.put(taskID, task);
    }
}
