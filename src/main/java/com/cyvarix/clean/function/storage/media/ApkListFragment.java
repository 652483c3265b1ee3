/*
 * Lists APK files found on the device, keeps either those whose package is reported installed or
 * those whose package is not, and lets the user select and delete them. onCreateView inflates the
 * layout and calls initViews, which reads the "APK_type" argument and starts ApkLoadTask. That
 * task fills files in the background, then calls refreshList on the main thread to build
 * displayFiles and the adapter. selectAll and the adapter's onCheckChanged callback keep running
 * selection totals that updateDeleteButton shows, and the delete button opens a CountDialog whose
 * OK button runs deleteSelected.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.cyvarix.clean.R;
import com.cyvarix.clean.TheApplication;
import com.cyvarix.clean.dialog.CountDialog;
import com.cyvarix.clean.function.storage.ApkListActivity;
import com.cyvarix.clean.function.storage.adapter.BannerItemAdapter;
import com.cyvarix.clean.function.storage.callback.StorageSelectionCallback;
import com.cyvarix.core.media.MediaHelper;
import com.cyvarix.core.media.MediaItem;
import com.cyvarix.core.prefs.SizeFormat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ApkListFragment extends Fragment implements View.OnClickListener, StorageSelectionCallback{

    private RecyclerView recyclerView;
    private ApkListActivity activity;
    private BannerItemAdapter adapter;
    private MediaHelper fileManager;
    /**
     * Holds every item the loader returned; displayFiles below holds only the filtered subset, and
     * adapter positions index into displayFiles, not this list.
     */
    private List<MediaItem> files;
    private List<MediaItem> displayFiles;
    private Context context;
    private View rootView;
    /**
     * Set by selectAll(true) and cleared as soon as any single item is unchecked.
     */
    private boolean allSelected;
    private int selectedCount;
    private long selectedSize;
    private Button deleteButton;
    private ImageView emptyView;
    private CountDialog dialog;
    /**
     * Bundle.getInt returns 0 when "APK_type" is missing, so a fragment without that argument
     * takes the non-1 branch of refreshList.
     */
    private int type;

    private void initViews() {
        files = new ArrayList<>();
        displayFiles = new ArrayList<>();
        files.clear();
        activity = (ApkListActivity) getActivity();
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
            type = arguments.getInt("APK_type");
        }
        // Stays hidden until refreshList runs after loading, so it cannot be pressed against an
        // empty selection while the list is still loading.
        deleteButton.setVisibility(View.GONE);
        // Uses the thread-pool executor so this load runs in parallel instead of queuing behind
        // other AsyncTasks on the default serial executor.
        new ApkLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void refreshList() {
        // Type 1 keeps the APKs whose package check succeeds, any other type keeps the rest
        if (type == 1) {
            for (MediaItem fileItem : files) {
                String packageName = fileManager.getApkPackageName(context, fileItem.path);
                if (fileManager.isPackageInstalled(context, packageName)) {
                    displayFiles.add(fileItem);
                }
            }
        } else {
            for (MediaItem fileItem : files) {
                String packageName = fileManager.getApkPackageName(context, fileItem.path);
                if (!fileManager.isPackageInstalled(context, packageName)) {
                    displayFiles.add(fileItem);
                }
            }
        }

        // Shown first so that checkEmpty can hide it again when the filter left nothing; reversing
        // these two calls would leave the button visible over an empty list.
        deleteButton.setVisibility(View.VISIBLE);
        checkEmpty();
        // Only type 1 decides the activity's bottom bar from the result; for other types
        // checkEmpty alone can hide it.
        if (type == 1) {
            activity.setBottomBarVisible(displayFiles.size() != 0);
        }
        adapter = new BannerItemAdapter(getContext(), displayFiles);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }


    public void selectAll(boolean selected) {
        allSelected = selected;
        // Totals restart from zero so repeated calls do not add up; selecting items of 10, 20 and
        // 30 bytes gives selectedCount 3 and selectedSize 60.
        selectedSize = 0;
        selectedCount = 0;
        if (selected) {
            for (MediaItem item : displayFiles) {
                selectedCount++;
                selectedSize += item.size;
                item.selected = true;
            }
        } else {
            for (MediaItem item : displayFiles) {
                item.selected = false;
            }
        }
        // The adapter is null until loading finishes, so an early call only sets the item flags
        // and leaves the button text untouched.
        if (adapter != null) {
            adapter.refresh();
            updateDeleteButton();
        }
    }

    @Override
    public void onCheckChanged(boolean isChecked, int position) {
        // Unchecking one item after select-all clears the flag and passes this fragment's type to
        // the activity so it can reset its select-all state.
        if (allSelected && !isChecked) {
            allSelected = false;
            activity.resetSelection(type);
        }
        if (isChecked) {
            selectedCount++;
            // Position comes from the adapter and is looked up in displayFiles; checking a 30-byte
            // item then unchecking it returns both totals to their earlier values.
            selectedSize += displayFiles.get(position).size;
        } else {
            selectedCount--;
            selectedSize -= displayFiles.get(position).size;
        }
        updateDeleteButton();
    }

    public int getFileCount() {
        return displayFiles.size();
    }

    public void updateDeleteButton() {
        String text = activity.getResources().getString(R.string.clean_no_select);
        if (selectedCount != 0) {
            // The format string receives the count and a human-readable size built by
            // SizeFormat.formatSize from the byte total.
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
        // The dialog is given the current count, and this fragment as its listener, so its cancel
        // and OK buttons arrive in onClick.
        dialog = new CountDialog(getActivity(),selectedCount);
        dialog.show();
        dialog.setOnClickListener(this);
    }

    public void deleteSelected() {
        // Result code 88 is set on the activity whenever a deletion runs, even if nothing was
        // selected.
        activity.setResult(88);
        Iterator<MediaItem> iterator = displayFiles.iterator();
        while (iterator.hasNext()) {
            MediaItem item = iterator.next();
            if (item.selected) {
                // Iterator.remove is required to drop items while traversing; removing through the
                // list itself would throw ConcurrentModificationException. Only displayFiles
                // shrinks, files keeps the item.
                iterator.remove();
                fileManager.deleteMedia(getActivity(),item.mediaType, item.path);
            }
        }
        adapter.setItems(displayFiles);
        // Every selected item has just been removed, so the totals drop to zero rather than being
        // recounted.
        selectedCount = 0;
        selectedSize = 0;
        updateDeleteButton();
        checkEmpty();
        activity.resetSelection(type);
    }

    public void checkEmpty() {
        // Only hides views when the list is empty; nothing here shows them again if items
        // reappear.
        if (displayFiles.size() == 0) {
            deleteButton.setVisibility(View.GONE);
            activity.setBottomBarVisible(false);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // One handler serves the fragment's delete button and both CountDialog buttons, told apart
        // by view id.
        switch (view.getId()) {
            case R.id.delete_button:
                showDeleteDialog();
                break;
            case R.id.dialog_cancel:
                dialog.dismiss();
                break;
            case R.id.dialog_ok:
                // Deletion runs before the dialog is dismissed.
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
        rootView = inflater.inflate(R.layout.fragment_apk_list,null);
        initViews();
        return rootView;
    }

    /**
     * Holds the fragment only weakly, so the fragment is not kept alive by a pending task; each
     * step checks for null before using it.
     */
    private static class ApkLoadTask extends AsyncTask<Void, Void, Void>{

        private WeakReference<ApkListFragment> fragmentRef;

        public ApkLoadTask(ApkListFragment fm) {
            this.fragmentRef = new WeakReference<>(fm);
        }
        @Override
        protected Void doInBackground(Void... voids) {
            ApkListFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // Replaces the files list with the one returned by getMediaItems(activity, 4).
                fragment.files = fragment.fileManager.getMediaItems(fragment.activity, 4);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            ApkListFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // Runs on the main thread, so refreshList can touch views directly.
                fragment.refreshList();
            }
        }
    }
}
