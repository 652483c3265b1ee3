// Stand-in for the campaign SDK's task runner (outside SDK behind the app wall): doInBackground on
// the SDK's worker thread, then onPostExecute and FINISH on the main thread.
package com.bralavo.common.task;

import android.content.Context;
import android.os.Handler;

import com.bralavo.common.controller.AdConfig;

public class TaskRunner {

    private final Handler handler;

    public TaskRunner(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public void execute(final AsyncTask2 task, final AsyncTask2.TaskCallback callback) {
        AdConfig.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                task.doInBackground();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        task.onPostExecute();
                        callback.onStateChanged(AsyncTask2.TaskState.FINISH);
                    }
                });
            }
        });
    }
}
