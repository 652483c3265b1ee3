package com.cyvarix.clean.function.duplicatephotos;

import android.app.Activity;
import android.os.AsyncTask;

import com.cyvarix.clean.dialog.ProgressDialog;
import com.cyvarix.clean.utils.NavigationHelper;
import com.cyvarix.core.db.DuplicatePhotoDatabase;
import com.cyvarix.core.duplicate.DuplicatePhotoManager;
import com.cyvarix.core.photo.PhotoBean;

/**
 * Deletes the given photos, each file and its database record, off the main thread. The progress
 * dialog moves one step per photo and is dismissed at the end while its screen is still open.
 */
class PhotoDeleteTask extends AsyncTask<PhotoBean, Integer, Void> {

    private Activity activity;
    private DuplicatePhotoDatabase photoStore;
    private ProgressDialog progressDialog;

    PhotoDeleteTask(Activity activity, DuplicatePhotoDatabase photoStore, ProgressDialog progressDialog) {
        this.activity = activity;
        this.photoStore = photoStore;
        this.progressDialog = progressDialog;
    }

    @Override
    protected Void doInBackground(PhotoBean... photos) {
        for (int i = 0; i < photos.length; i++) {
            DuplicatePhotoManager.getInstance().deletePhoto(activity, photos[i].getPath());
            photoStore.deletePhoto(photos[i]);
            publishProgress(i + 1);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        progressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Void result) {
        if (NavigationHelper.isActivityAlive(activity)) {
            progressDialog.dismiss();
        }
    }
}
