/*
 * Lists audio files of the kind named by the "audio_type" argument, loading them page by page as
 * the user scrolls, and lets the user select and delete them. initViews attaches a scroll listener
 * and calls loadMore, which starts an AudioLoadTask for the current page. On completion the task
 * appends the page to files, builds the adapter via setupAdapter for the first page or hands the
 * grown list to the existing adapter for later pages, then advances page. The loading and hasMore
 * flags stop overlapping loads and loads past the end, while selectAll, onCheckChanged and
 * deleteSelected keep the same selection totals shown on the delete button.
 */
package com.cyvarix.clean.function.storage.media;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.cyvarix.clean.R;
import com.cyvarix.clean.TheApplication;
import com.cyvarix.clean.dialog.CountDialog;
import com.cyvarix.clean.function.storage.AudioListActivity;
import com.cyvarix.clean.function.storage.adapter.BannerItemAdapter;
import com.cyvarix.clean.function.storage.callback.StorageSelectionCallback;
import com.cyvarix.core.media.MediaHelper;
import com.cyvarix.core.media.MediaItem;
import com.cyvarix.core.prefs.SizeFormat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AudioListFragment extends Fragment implements View.OnClickListener,StorageSelectionCallback {

    private RecyclerView recyclerView;
    private AudioListActivity activity;
    private BannerItemAdapter adapter;
    private MediaHelper fileManager;
    private List<MediaItem> files;
    /**
     * One-based number of the next page to fetch; it only advances after a page has arrived.
     */
    private int page = 1;
    private boolean loading;
    /**
     * Cleared once a short page arrives, after which loadMore does nothing.
     */
    private boolean hasMore = true;
    private boolean allSelected;
    /**
     * Null when the argument is missing; the load task then returns null and onPostExecute changes
     * nothing.
     */
    private String audioType;
    private Context context;
    private View rootView;
    private int selectedCount;
    private long selectedSize;
    private Button deleteButton;
    private ImageView emptyView;
    private CountDialog dialog;


    private void initViews() {
        files = new ArrayList<>();
        activity = (AudioListActivity) getActivity();
        context = TheApplication.getInstance();
        fileManager = MediaHelper.getInstance();
        emptyView = rootView.findViewById(R.id.empty);
        deleteButton = rootView.findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(this);
        recyclerView = rootView.findViewById(R.id.file_recycle);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        Bundle arguments = getArguments();
        if (arguments != null) {
            audioType = arguments.getString("audio_type");
        }
        // Scroll events can fire many times while a page is loading, so the listener relies on the
        // loading flag to start at most one load at a time.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Load the next page once the last item becomes visible
                if (((LinearLayoutManager) AudioListFragment.this.recyclerView.getLayoutManager()).findLastVisibleItemPosition() == (files.size() - 1)) {
                    if (!loading) {
                        loadMore();
                    }
                }
            }
        });
        // Fetches the first page; its completion is what creates the adapter.
        loadMore();
    }

    public void loadMore() {
        if (hasMore) {
            // Set on the main thread and cleared there in onPostExecute, so a scroll event that
            // comes before the task runs does not start another load.
            loading = true;
            // The task copies the current page number, so the value it requests is fixed even
            // though the field is advanced later.
            new AudioLoadTask(this, page)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void selectAll(boolean selected) {
        allSelected = selected;
        selectedSize = 0;
        selectedCount = 0;
        if (selected) {
            for (MediaItem item : files) {
                selectedCount++;
                selectedSize += item.size;
                item.selected = true;
            }
        } else {
            for (MediaItem item : files) {
                item.selected = false;
            }
        }
        if (adapter != null) {
            adapter.refresh();
            updateDeleteButton();
        }
    }

    @Override
    public void onCheckChanged(boolean isChecked, int position) {
        // Unchecking one item after select-all clears the flag and passes audioType to the
        // activity so it can reset its select-all state.
        if (allSelected && !isChecked) {
            allSelected = false;
            activity.resetSelection(audioType);
        }
        if (isChecked) {
            selectedCount++;
            // Position indexes files, which grows as pages are appended, so positions stay valid
            // across loads.
            selectedSize += files.get(position).size;
        } else {
            selectedCount--;
            selectedSize -= files.get(position).size;
        }
        updateDeleteButton();
    }

    private static class AudioLoadTask extends AsyncTask<Void, Void, List<MediaItem>> {

        private WeakReference<AudioListFragment> fragmentRef;
        private int page;

        public AudioLoadTask(AudioListFragment fm, int page) {
            this.fragmentRef = new WeakReference<>(fm);
            this.page = page;
        }

        @Override
        protected List<MediaItem> doInBackground(Void... voids) {
            AudioListFragment fragment = fragmentRef.get();
            List<MediaItem> items = null;
            // Both a live fragment and a known audio type are required; getMediaItemsPage is
            // called with 2, the page number and the type.
            if (fragment != null && fragment.audioType != null) {
                items = fragment.fileManager.getMediaItemsPage(fragment.getContext(), 2, page,fragment.audioType);
            }

            return items;
        }


        @Override
        protected void onPostExecute(List<MediaItem> medias) {
            super.onPostExecute(medias);
            AudioListFragment fragment = fragmentRef.get();
            if (fragment != null && medias != null) {
                // Cleared only when a non-null list arrives, inside the null checks.
                fragment.loading = false;
                // A page with fewer than 20 items is the last one
                if (medias.size() < 20) {
                    // With full pages of 20 loading continues; a page of 7 ends it, and if the
                    // total is an exact multiple of 20 one more fetch returns an empty page, which
                    // also ends it.
                    fragment.hasMore = false;
                }
                fragment.files.addAll(medias);
                // Page 1 creates the adapter; later pages reuse it and only replace its items with
                // the whole accumulated list.
                if (page == 1) {
                    fragment.setupAdapter();
                } else {
                    fragment.adapter.setItems(fragment.files);
                }
                fragment.page++;
            }
        }
    }

    public void setupAdapter() {
        // Only the "music" type decides the activity's bottom bar from the first page; checkEmpty
        // still hides it for any type when nothing was found.
        if (TextUtils.equals(audioType, "music")) {
            activity.setBottomBarVisible(files.size() != 0);
        }
        adapter = new BannerItemAdapter(getContext(), files);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        // Runs once after the first page, so an empty first result shows the empty view.
        checkEmpty();
    }

    public int getFileCount() {
        return files.size();
    }
    public void updateDeleteButton() {
        // Starts with the no-selection text and swaps in the count and formatted size only when at
        // least one item is selected.
        String text = activity.getResources().getString(R.string.clean_no_select);
        if (selectedCount != 0) {
            text = String.format(getResources().getString(R.string.bottom_clean), selectedCount, SizeFormat.formatSize(selectedSize));
            deleteButton.setEnabled(true);
            deleteButton.setTextColor(Color.WHITE);
        } else {
            deleteButton.setEnabled(false);
        deleteButton.setTextColor(activity.getResources().getColor(R.color.colorAlphaWhite));
        }
        deleteButton.setText(text);
    }

    public void showDeleteDialog(){
        // This fragment is the dialog's listener, so its cancel and OK buttons are handled in
        // onClick below.
        dialog = new CountDialog(getActivity(),selectedCount);
        dialog.show();
        dialog.setOnClickListener(this);
    }

    public void deleteSelected() {
        // Result code 88 is set on the activity whenever a deletion runs.
        activity.setResult(88);
        Iterator<MediaItem> iterator = files.iterator();
        while (iterator.hasNext()) {
            MediaItem item = iterator.next();
            if (item.selected) {
                // Iterator.remove drops the item from files during traversal without a
                // ConcurrentModificationException, before deleteMedia removes the file itself.
                iterator.remove();
                fileManager.deleteMedia(getActivity(), item.mediaType, item.path);
            }
        }
        adapter.setItems(files);
        selectedCount = 0;
        selectedSize = 0;
        updateDeleteButton();
        checkEmpty();
        // Called last, after the list, totals and button have been updated.
        activity.resetSelection(audioType);
    }

    public void checkEmpty() {
        // Only hides the button and bar and shows the empty view; it never reverses this.
        if (files.size() == 0) {
            deleteButton.setVisibility(View.GONE);
            activity.setBottomBarVisible(false);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // View ids separate the fragment's delete button from the two dialog buttons.
        switch (view.getId()) {
            case R.id.delete_button:
                showDeleteDialog();
                break;
            case R.id.dialog_cancel:
                dialog.dismiss();
                break;
            case R.id.dialog_ok:
                deleteSelected();
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the APK list layout, which provides the empty, delete_button and file_recycle
        // views that initViews looks up.
        rootView = inflater.inflate(R.layout.fragment_apk_list,null);
        initViews();
        return rootView;
    }
}
