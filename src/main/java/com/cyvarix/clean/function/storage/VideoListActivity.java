/*
 * Lists the device's videos in a two-column grid, loads them page by page and lets the user pick
 * and delete them. LoadVideosTask fetches one page on the thread pool and appends it to videos, a
 * list the FileItemAdapter shares. A scroll listener asks for the next page when the last item
 * shows and no load is running. onCheckChanged and toggleSelectAll keep the selection count and
 * size in step, and these drive the delete button's text; the button opens a CountDialog whose
 * buttons come back to onClick.
 */
package com.cyvarix.clean.function.storage;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.R;
import com.cyvarix.clean.BaseActivity;
import com.cyvarix.clean.dialog.CountDialog;
import com.cyvarix.clean.function.storage.adapter.FileItemAdapter;
import com.cyvarix.clean.function.storage.adapter.SpacingDecoration;
import com.cyvarix.clean.function.storage.callback.StorageSelectionCallback;
import com.cyvarix.core.media.MediaHelper;
import com.cyvarix.core.media.MediaItem;
import com.cyvarix.core.prefs.SizeFormat;
import com.cyvarix.publisher.AdManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VideoListActivity extends BaseActivity implements View.OnClickListener, StorageSelectionCallback {

    private List<MediaItem> videos;
    private RecyclerView recyclerView;
    private MediaHelper mediaManager;
    private RelativeLayout selectAllBar;
    private ImageView checkIcon;
    private Button deleteButton;
    /**
     * True only after select-all has marked every item; unchecking any single item clears it.
     */
    private boolean allSelected;
    private ProgressBar progressBar;
    private FileItemAdapter adapter;
    /**
     * Set while a page request is running, so the scroll listener does not start a second one.
     */
    private boolean loading;
    private CountDialog selectionDialog;
    /**
     * selectedCount and selectedSize must match the items' selected flags, because deleteSelected
     * works from the flags and the button shows these totals.
     */
    private int selectedCount;
    private long selectedSize;
    private ImageView emptyIcon;
    /**
     * Cleared once a page comes back short, after which loadNextPage does nothing.
     */
    private boolean hasMore = true;
    /**
     * Next page to request, starting at 1 and advanced only when a result arrives.
     */
    private int page = 1;

    private static class LoadVideosTask extends AsyncTask<Void, Void, List<MediaItem>> {
        private WeakReference<VideoListActivity> activityRef;
        private int pageNumber;

        public LoadVideosTask(VideoListActivity activity, int pageNumber) {
            super();
            activityRef = new WeakReference<>(activity);
            this.pageNumber = pageNumber;
        }

        @Override
        protected List<MediaItem> doInBackground(Void... params) {
            List<MediaItem> mediaItems = null;
            VideoListActivity videoActivity = activityRef.get();
            if (videoActivity != null) {
                mediaItems = videoActivity.mediaManager.getMediaItemsPage(videoActivity,
                        3, pageNumber, null);
            }
            return mediaItems;
        }

        /**
         * Applies the query result
         *
         * @param items Medias found
         */
        @Override
        protected void onPostExecute(List<MediaItem> items) {
            super.onPostExecute(items);
            VideoListActivity videoActivity = activityRef.get();
            if (videoActivity != null) {
                videoActivity.loading = false;
                // A page of 12 items stops paging; a page of exactly 20 allows one more request,
                // which stops paging if it comes back empty.
                if (items.size() < 20) {
                    videoActivity.hasMore = false;
                }
                videoActivity.videos.addAll(items);
                videoActivity.updateEmptyState();
                // The first page builds the grid and adapter; later pages only hand the grown list
                // to the existing adapter.
                if (pageNumber == 1) {
                    videoActivity.progressBar.setVisibility(View.GONE);
                    videoActivity.selectAllBar.setVisibility(View.VISIBLE);
                    videoActivity.initRecyclerView();
                } else {
                    videoActivity.adapter.setItems(videoActivity.videos);
                }
                videoActivity.page++;
            }
        }
    }

    /**
     * Called once, for the first page, because each call would add another SpacingDecoration.
     */
    private void initRecyclerView() {
        if (videos.size() == 0) {
            selectAllBar.setVisibility(View.GONE);
        }
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingDecoration(20));
        adapter = new FileItemAdapter(this, videos);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupActionBar();
    }

    @Override
    public void onCheckChanged(boolean checked, int position) {
        if (allSelected && !checked) {
            checkIcon.setImageResource(R.drawable.ic_checkbox_off);
            allSelected = false;
        }
        if (checked) {
            selectedCount++;
            selectedSize += videos.get(position).size;
        } else {
            selectedCount--;
            selectedSize -= videos.get(position).size;
        }
        updateSummary();
    }

    public void loadNextPage() {
        if (hasMore) {
            loading = true;
            new LoadVideosTask(this, page).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * With an empty list the loop body never runs, so allSelected stays false and the icon stays
     * off.
     */
    public void toggleSelectAll() {
        selectedSize = 0;
        selectedCount = 0;
        if (allSelected) {
            allSelected = false;
            checkIcon.setImageResource(R.drawable.ic_checkbox_off);
            for (MediaItem item : videos) {
                item.selected = false;
            }
        } else {
            for (MediaItem item : videos) {
                selectedCount++;
                selectedSize += item.size;
                item.selected = true;
                allSelected = true;
                checkIcon.setImageResource(R.drawable.ic_checkbox_on);
            }
        }
        // Before the first page arrives the adapter is null, so only the items' flags and the
        // totals change.
        if (adapter != null) {
            adapter.refresh();
            updateSummary();
        }
    }

    /**
     * Removing through the iterator lets items leave videos during the loop; result 88 tells the
     * caller that files were deleted.
     */
    public void deleteSelected() {
        setResult(88);
        for (Iterator<MediaItem> iterator = videos.iterator(); iterator.hasNext(); ) {
            MediaItem item = iterator.next();
            if (item.selected) {
                iterator.remove();
                mediaManager.deleteMedia(this, item.mediaType, item.path);
            }
        }
        adapter.setItems(videos);
        selectedCount = 0;
        selectedSize = 0;
        updateSummary();
        updateEmptyState();
    }

    /**
     * With nothing selected the button is disabled and greyed, and the select-all icon is reset to
     * off.
     */
    public void updateSummary() {
        String summary = getResources().getString(R.string.video_delete_none);
        if (selectedCount != 0) {
            Resources res = getResources();
            summary = String.format(res.getString(R.string.video_delete_count),
                    selectedCount, SizeFormat.formatSize(selectedSize));
            deleteButton.setEnabled(true);
            deleteButton.setTextColor(Color.WHITE);
        } else {
            checkIcon.setImageResource(R.drawable.ic_checkbox_off);
            deleteButton.setEnabled(false);
            deleteButton.setTextColor(getResources().getColor(R.color.grey_60));
        }
        deleteButton.setText(summary);
    }

    /**
     * The select-all state is cleared before the dialog opens, and the dialog's buttons are routed
     * to this activity's onClick.
     */
    public void showSelectionDialog() {
        allSelected = false;
        checkIcon.setImageResource(R.drawable.ic_checkbox_off);
        selectionDialog = new CountDialog(this, selectedCount);
        selectionDialog.show();
        selectionDialog.setOnClickListener(this);
    }

    /**
     * Only hides the controls when the list is empty; nothing here shows them again.
     */
    public void updateEmptyState() {
        if (videos.size() == 0) {
            deleteButton.setVisibility(View.GONE);
            emptyIcon.setVisibility(View.VISIBLE);
            selectAllBar.setVisibility(View.GONE);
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
            case R.id.btn_delete: {
                showSelectionDialog();
                break;
            }
            case R.id.dialog_cancel: {
                selectionDialog.dismiss();
                break;
            }
            case R.id.dialog_ok: {
                deleteSelected();
                selectionDialog.dismiss();
                break;
            }
            case R.id.container_select_all: {
                toggleSelectAll();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        initToolbar();
        videos = new ArrayList<>();
        mediaManager = MediaHelper.getInstance();
        recyclerView = findViewById(R.id.recycler_view);
        progressBar = findViewById(R.id.progress_bar);
        deleteButton = findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        emptyIcon = findViewById(R.id.empty_icon);
        selectAllBar = findViewById(R.id.container_select_all);
        checkIcon = findViewById(R.id.check_icon);
        selectAllBar.setOnClickListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast works for the grid because GridLayoutManager is a subclass of
                // LinearLayoutManager.
                int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();

                // reached end of the list, load another page
                if (position == videos.size() - 1 && !loading) {
                    loadNextPage();
                }
            }
        });
        recyclerView.setNestedScrollingEnabled(false);

        ViewGroup bannerContainer = findViewById(R.id.banner_container);
        AdManager.getInstance().showBanner(bannerContainer, "banner_storage_video");

        // Requests page 1; its result builds the grid and hides the progress bar.
        loadNextPage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
