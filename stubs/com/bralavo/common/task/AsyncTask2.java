// Stand-in for the campaign SDK's task type (outside SDK behind the app wall), run by TaskRunner.
package com.bralavo.common.task;

public abstract class AsyncTask2 {

    public enum TaskState {
        FINISH
    }

    public interface TaskCallback {
        void onStateChanged(TaskState state);
    }

    public abstract void doInBackground();

    public abstract void onPostExecute();
}
