/*
 * Shows the photo folders on the device together with a preview of duplicate photos. On creation
 * it starts a spinner and runs LoadPhotosTask on the thread pool to fetch the set from
 * MediaHelper.getBucketNames. populateList then turns each entry into a ReportData row for a
 * PhotoFolderAdapter. The duplicate preview is filled by updatePreview from DuplicatePhotoManager
 * groups, either at once when the scan state is 2 or later when a ScanFinishedEvent arrives over
 * EventBus, and that call also stops the spinner. A child result of 88 reloads the folders and
 * passes 88 on to this activity's own caller.
 */
package com.cyvarix.clean.function.storage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.R;
import com.cyvarix.clean.BaseActivity;
import com.cyvarix.clean.function.duplicatephotos.DuplicatePhotosActivity;
import com.cyvarix.clean.function.storage.adapter.PhotoFolderAdapter;
import com.cyvarix.core.duplicate.DuplicatePhotoManager;
import com.cyvarix.core.duplicate.result.ScanFinishedEvent;
import com.cyvarix.core.photo.PhotoBean;
import com.cyvarix.core.media.MediaHelper;
import com.cyvarix.core.report.model.ReportData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhotosSortActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * One ReportData per entry of photoPaths, rebuilt from scratch on every populateList call.
     */
    private List<ReportData> photoItems;
    private List<String> photoPaths;
    public Toolbar toolbar;
    private RelativeLayout duplicateEntry;
    private ImageView thumb1;
    private ImageView thumb2;
    private ImageView thumb3;
    private ImageView thumb4;
    private DuplicatePhotoManager duplicateFinder;
    /**
     * Members of every duplicate group that holds more than one photo, flattened in the map's
     * iteration order; only the first four reach the thumbnails.
     */
    private List<PhotoBean> duplicatePhotos;
    private TextView summaryText;
    private LinearLayout previewLayout;
    private ImageView loadingIcon;
    private TextView countText;
    /**
     * Non-null only while the spinner runs; updatePreview and onDestroy null it after cancelling,
     * so the spinner is cancelled at most once.
     */
    private RotateAnimation rotateAnimation;
    private View overlay;


    /**
     * Holds the activity weakly so a pending query does not keep a closed screen alive; if the
     * activity is gone, doInBackground returns null and onPostExecute changes nothing.
     */
    private static class LoadPhotosTask extends AsyncTask<Void, Void, Set<String>> {
        private WeakReference<PhotosSortActivity> activityRef;

        public LoadPhotosTask(PhotosSortActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Set<String> doInBackground(Void... params) {
            PhotosSortActivity activity = activityRef.get();
            Set<String> pathSet = null;
            if (activity != null) {
                MediaHelper mediaManager = MediaHelper.getInstance();
                pathSet = mediaManager.getBucketNames(activity);
            }
            return pathSet;
        }

        /**
         * Applies the query result
         *
         * @param pathSet Paths of medias found
         */
        @Override
        protected void onPostExecute(Set<String> pathSet) {
            super.onPostExecute(pathSet);
            PhotosSortActivity activity = activityRef.get();
            // When either value is null, the progress bar stays visible and the list is left as it
            // was.
            if (pathSet != null && activity != null) {
                // Clearing before addAll makes a reload from onActivityResult replace the old
                // folders instead of appending to them.
                activity.photoPaths.clear();
                activity.progressBar.setVisibility(View.GONE);
                activity.photoPaths.addAll(pathSet);
                activity.populateList();
            }
        }
    }

    /**
     * Because only groups with two or more photos are added, duplicatePhotos is either empty or
     * holds at least two, so the final else branch covers the empty case.
     */
    @SuppressLint("SetTextI18n")
    private void updatePreview() {
        Map<Integer, List<PhotoBean>> groupItems = duplicateFinder.loadGroups();
        // Refilled on each call, which can come both from onCreate and from a scan event.
        duplicatePhotos.clear();
        for (Map.Entry<Integer, List<PhotoBean>> entry : groupItems.entrySet()) {
            if (entry.getValue().size() > 1) {
                duplicatePhotos.addAll(entry.getValue());
            }
        }
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
            rotateAnimation = null;
            loadingIcon.setVisibility(View.GONE);
        }
        // With 7 duplicates, the first four fill the thumbnails and the count shows "3+" over the
        // overlay.
        if (duplicatePhotos.size() > 4) {
            countText.setVisibility(View.VISIBLE);
            overlay.setVisibility(View.VISIBLE);
            int count = duplicatePhotos.size() - 4;
            countText.setText(count + "+");
            summaryText.setText(getResources().getString(R.string.duplicate_photos));
            Glide.with(this).load(duplicatePhotos.get(0).getPath()).into(thumb1);
            Glide.with(this).load(duplicatePhotos.get(1).getPath()).into(thumb2);
            Glide.with(this).load(duplicatePhotos.get(2).getPath()).into(thumb3);
            Glide.with(this).load(duplicatePhotos.get(3).getPath()).into(thumb4);

        } else if (duplicatePhotos.size() == 4) {
            summaryText.setText(getResources().getString(R.string.duplicate_photos));
            Glide.with(this).load(duplicatePhotos.get(0).getPath()).into(thumb1);
            Glide.with(this).load(duplicatePhotos.get(1).getPath()).into(thumb2);
            Glide.with(this).load(duplicatePhotos.get(2).getPath()).into(thumb3);
            Glide.with(this).load(duplicatePhotos.get(3).getPath()).into(thumb4);
        } else if (duplicatePhotos.size() == 3) {
            summaryText.setText(getResources().getString(R.string.duplicate_photos));
            Glide.with(this).load(duplicatePhotos.get(0).getPath()).into(thumb1);
            Glide.with(this).load(duplicatePhotos.get(1).getPath()).into(thumb2);
            Glide.with(this).load(duplicatePhotos.get(2).getPath()).into(thumb3);
        } else if (duplicatePhotos.size() == 2) {
            summaryText.setText(getResources().getString(R.string.duplicate_photos));
            Glide.with(this).load(duplicatePhotos.get(0).getPath()).into(thumb1);
            Glide.with(this).load(duplicatePhotos.get(1).getPath()).into(thumb2);
        } else {
            summaryText.setText(getResources().getString(R.string.no_duplicate_photos));
            previewLayout.setVisibility(View.GONE);
        }
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupActionBar();
    }

    /**
     * Runs on the main thread and calls getBucketPreview once per path; a new adapter and layout
     * manager replace the previous ones on each call.
     */
    public void populateList() {
        photoItems.clear();
        MediaHelper mediaManager = MediaHelper.getInstance();
        for (String path : photoPaths) {
            ReportData mediaItem = mediaManager.getBucketPreview(this, path);
            photoItems.add(mediaItem);
        }
        PhotoFolderAdapter photoAdapter = new PhotoFolderAdapter(this, photoItems);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(photoAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted here; only the result code decides whether the folders are
        // reloaded.
        if (resultCode == 88) {
            new LoadPhotosTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // Passing 88 upward lets StorageActivity, which started this screen with request 66,
            // refresh its totals.
            setResult(88);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos_sort);
        // Must be matched by the unregister in onDestroy, or the bus keeps delivering events to a
        // destroyed activity.
        EventBus.getDefault().register(this);
        duplicateFinder = DuplicatePhotoManager.getInstance();
        duplicatePhotos = new ArrayList<>();
        recyclerView = findViewById(R.id.recycler_view);
        progressBar = findViewById(R.id.progress_bar);
        duplicateEntry = findViewById(R.id.duplicate_entry);
        thumb1 = findViewById(R.id.thumb_1);
        thumb2 = findViewById(R.id.thumb_2);
        thumb3 = findViewById(R.id.thumb_3);
        thumb4 = findViewById(R.id.thumb_4);
        previewLayout = findViewById(R.id.preview_layout);
        countText = findViewById(R.id.count_text);
        overlay = findViewById(R.id.overlay);

        summaryText = findViewById(R.id.summary_text);
        loadingIcon = findViewById(R.id.loading_icon);

        duplicateEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhotosSortActivity.this, DuplicatePhotosActivity.class);
                startActivity(intent);
            }
        });

        // Both lists must exist before LoadPhotosTask starts, because its onPostExecute clears and
        // fills them.
        photoItems = new ArrayList<>();
        photoPaths = new ArrayList<>();
        initToolbar();
        // The spinner starts before the scan-state check, so when groups already exist
        // updatePreview stops it straight away.
        startSpinner();
        new LoadPhotosTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // duplicate groups are already available for scan state 2
        if (duplicateFinder.scanState == 2) {
            updatePreview();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
            rotateAnimation = null;
        }
    }

    /**
     * Delivered on the main thread because updatePreview changes views and starts image loads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScanFinishedEvent event) {
        updatePreview();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Spins the loading icon one full turn per second around its own centre and repeats until
     * cancelled.
     */
    private void startSpinner() {
        rotateAnimation = new RotateAnimation(0, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        loadingIcon.setAnimation(rotateAnimation);
        rotateAnimation.start();
    }
}
