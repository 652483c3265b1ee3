/*
 * Shows the photos of one folder, named by the folder extra, as a list that loads in pages and
 * lets the user select photos and delete them. LoadPhotosTask fetches a page off the main thread
 * and appends it to the shared photos list; the first page builds the adapter and later pages
 * refresh it. A scroll listener requests the next page when the last row becomes visible.
 * Selection lives in selectedCount, selectedSize and allSelected, updated per item by
 * onCheckChanged or for all loaded items by toggleSelectAll, and it drives the delete button text.
 * Deleting goes through a CountDialog whose clicks return to onClick.
 */
package com.cyvarix.clean.function.storage;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.R;
import com.cyvarix.clean.BaseActivity;
import com.cyvarix.clean.dialog.CountDialog;
import com.cyvarix.clean.function.storage.adapter.StorageItemAdapter;
import com.cyvarix.clean.function.storage.callback.StorageSelectionCallback;
import com.cyvarix.core.media.MediaHelper;
import com.cyvarix.core.media.MediaItem;
import com.cyvarix.core.prefs.SizeFormat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhotoDetailActivity extends BaseActivity implements View.OnClickListener,
        StorageSelectionCallback {

    private RecyclerView recyclerView;
    private List<MediaItem> photos;
    private MediaHelper photoManager;
    private StorageItemAdapter adapter;
    /**
     * Next page to request, starting at 1; onPostExecute increments it after each page arrives, so
     * the next task asks for the following page.
     */
    private int page = 1;
    private String folderPath;
    private Button actionButton;
    private RelativeLayout bottomBar;
    private ImageView selectIcon;
    private ProgressBar progressBar;
    private ImageView emptyIcon;
    private CountDialog deleteDialog;

    /**
     * Running totals for the selected photos. They must agree with the items whose selected flag
     * is set, since the delete button text and the dialog count come from them.
     */
    private int selectedCount;
    private long selectedSize;
    private boolean allSelected;
    /**
     * loading blocks overlapping page requests; hasMore turns false once a short page arrives and
     * stops loadMorePhotos from then on.
     */
    private boolean loading;
    private boolean hasMore = true;

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupActionBar();
    }

    @Override
    public void onCheckChanged(boolean isChecked, int position) {
        if (allSelected && !isChecked) {
            selectIcon.setImageResource(R.drawable.icon_checkbox_indicator_1);
            allSelected = false;
        }

        if (isChecked) {
            selectedCount++;
            selectedSize += photos.get(position).size;
        } else {
            selectedCount--;
            selectedSize -= photos.get(position).size;
        }

        updateDeleteButton();
    }

    public void loadMorePhotos() {
        if (hasMore) {
            // Set here on the main thread and cleared in onPostExecute, so a scroll event that
            // comes before the task runs does not start another load.
            loading = true;
            new LoadPhotosTask(this, page).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives the activity's own photos list, and later pages are appended to
        // that list before setItems is called.
        adapter = new StorageItemAdapter(this, photos);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        checkEmpty();
    }

    public void updateDeleteButton() {
        String text = getResources().getString(R.string.action_delete);

        // With a selection, the text comes from the action_delete_size format filled with the
        // count and the formatted size, and the button is enabled. With none, the plain label
        // shows, the button is disabled and the select-all icon is cleared.
        if (selectedCount != 0) {
            text = getResources().getString(R.string.action_delete_size);
            text = String.format(text, selectedCount, SizeFormat.formatSize(selectedSize));
            actionButton.setEnabled(true);
            actionButton.setTextColor(Color.WHITE);
        } else {
            selectIcon.setImageResource(R.drawable.icon_checkbox_indicator_1);
            actionButton.setEnabled(false);
            actionButton.setTextColor(getResources().getColor(R.color.grey_60));
        }

        actionButton.setText(text);
    }

    public void showDeleteDialog() {
        // Clearing the all-selected flag here means a later tap on the bottom bar selects every
        // loaded photo rather than clearing them, even if the dialog is cancelled.
        allSelected = false;
        selectIcon.setImageResource(R.drawable.icon_checkbox_indicator_1);
        deleteDialog = new CountDialog(this, selectedCount);
        deleteDialog.show();
        // The dialog's button clicks come back to onClick, which handles the dialog_cancel and
        // dialog_ok ids.
        deleteDialog.setOnClickListener(this);
    }

    public void toggleSelectAll() {
        // Both branches rebuild the totals from scratch, and only photos already loaded are
        // changed. With an empty list the else branch leaves allSelected false and the icon
        // untouched.
        selectedCount = 0;
        selectedSize = 0;
        if (allSelected) {
            allSelected = false;
            selectIcon.setImageResource(R.drawable.icon_checkbox_indicator_1);
            for (MediaItem photo : photos) {
                photo.selected = false;
            }
        } else {
            for (MediaItem photo : photos) {
                selectedCount++;
                selectedSize += photo.size;
                photo.selected = true;
                allSelected = true;
                selectIcon.setImageResource(R.drawable.icon_checkbox_indicator_2);
            }
        }

        // Before the first page arrives there is no adapter, so the flags change but nothing is
        // redrawn.
        if (adapter != null) {
            adapter.refresh();
            updateDeleteButton();
        }
    }

    public void deleteSelected() {
        setResult(88);
        // Removing through the iterator lets items be dropped while walking the list without a
        // ConcurrentModificationException; each removed item is then deleted through MediaHelper.
        Iterator<MediaItem> it = photos.iterator();
        while (it.hasNext()) {
            MediaItem photo = it.next();
            if (photo.selected) {
                it.remove();
                photoManager.deleteMedia(this, photo.mediaType, photo.path);
            }
        }
        adapter.setItems(photos);
        // Every selected item is gone by now, so the totals drop to zero and updateDeleteButton
        // disables the button.
        selectedCount = 0;
        selectedSize = 0;
        updateDeleteButton();
        checkEmpty();
    }

    public void checkEmpty() {
        // Only hides views when the list is empty; nothing here shows them again.
        if (photos.size() == 0) {
            actionButton.setVisibility(View.GONE);
            emptyIcon.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_detail_bottom_bar: {
                toggleSelectAll();
                break;
            }
            case R.id.action_button: {
                showDeleteDialog();
                break;
            }
            case R.id.dialog_cancel: {
                deleteDialog.dismiss();
                break;
            }
            case R.id.dialog_ok: {
                // Deletion runs before the dialog is dismissed.
                deleteSelected();
                deleteDialog.dismiss();
                break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_detail);
        setupToolbar();

        photos = new ArrayList<>();
        photoManager = MediaHelper.getInstance();
        emptyIcon = findViewById(R.id.empty_icon);
        recyclerView = findViewById(R.id.photo_detail_recycler);
        progressBar = findViewById(R.id.progressbar);
        bottomBar = findViewById(R.id.photo_detail_bottom_bar);
        selectIcon = findViewById(R.id.photo_detail_select_icon);
        bottomBar.setOnClickListener(this);

        actionButton = findViewById(R.id.action_button);
        actionButton.setOnClickListener(this);

        // If no folder is passed, folderPath stays null and the first load returns nothing,
        // leaving the empty state.
        String path = getIntent().getStringExtra("folder");
        if (path != null)
            folderPath = path;

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItem = llm.findLastVisibleItemPosition();
                // A load is requested when the last loaded row becomes visible; the loading check
                // keeps repeated scroll events from starting a second task, and loadMorePhotos
                // itself checks hasMore.
                if (lastVisibleItem == photos.size() - 1) {
                    if (!loading)
                        loadMorePhotos();
                }
            }
        });
        loadMorePhotos();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return true;
    }

    /**
     * Static, with a weak reference, so a running task does not keep the activity alive; if the
     * activity is gone, the result is dropped.
     */
    private static class LoadPhotosTask extends AsyncTask<Void, Void, List<MediaItem>> {

        private WeakReference<PhotoDetailActivity> activityRef;
        /**
         * Fixed when the task is created, so the first-page branch in onPostExecute depends on the
         * value passed in, not on the activity's current page.
         */
        private int page;

        public LoadPhotosTask(PhotoDetailActivity activity, int page) {
            activityRef = new WeakReference<>(activity);
            this.page = page;
        }

        @Override
        protected List<MediaItem> doInBackground(Void... voids) {
            PhotoDetailActivity activity = activityRef.get();
            if (activity != null) {
                if (activity.folderPath != null) {
                    return activity.photoManager.getMediaItemsPage(
                            activity, 1,
                            page, activity.folderPath);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<MediaItem> newPhotos) {
            super.onPostExecute(newPhotos);

            PhotoDetailActivity activity = activityRef.get();
            if (activity != null) {
                activity.loading = false;

                // A null result, which doInBackground returns when folderPath is null, is treated
                // as an empty page and so also ends paging.
                if (newPhotos == null)
                    newPhotos = new ArrayList<>();

                // a page shorter than 20 items means there is nothing more to load
                if (newPhotos.size() < 20)
                    activity.hasMore = false;

                activity.photos.addAll(newPhotos);

                // The first page hides the progress bar, shows the bottom bar and builds the
                // adapter, and setupRecyclerView then checks for an empty folder; later pages only
                // hand the grown list to the adapter. For example, pages of 20 and then 7 items
                // give a 27-item list, hasMore false and page 3.
                if (page == 1) {
                    activity.progressBar.setVisibility(View.GONE);
                    activity.bottomBar.setVisibility(View.VISIBLE);
                    activity.setupRecyclerView();
                } else {
                    activity.adapter.setItems(activity.photos);
                }

                activity.page++;
            }
        }
    }
}
