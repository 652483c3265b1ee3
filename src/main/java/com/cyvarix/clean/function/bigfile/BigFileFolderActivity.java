/*
 * Lists the big files inside one folder, chosen by the id passed to start, and lets the user check
 * and delete them. After a deletion it sets RESULT_OK so the caller can rescan. Entries are loaded
 * once in initViews, given APK icons or album-art paths, and shown through BigFileAdapter;
 * checkbox callbacks keep selectedFiles in step with each entry's directory field. When the caller
 * asks for all entries checked, every entry starts checked and pre-selected.
 */
package com.cyvarix.clean.function.bigfile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.R;
import com.cyvarix.clean.BaseActivity;
import com.cyvarix.clean.TheApplication;
import com.cyvarix.clean.dialog.DeleteConfirmDialog;
import com.cyvarix.clean.dialog.FileDetailDialog;
import com.cyvarix.clean.dialog.ProgressDialog;
import com.cyvarix.core.bigfile.BigFileBean;
import com.cyvarix.core.bigfile.BigFileManager;
import com.cyvarix.core.prefs.SettingsPrefs;

import java.util.ArrayList;
import java.util.List;

public class BigFileFolderActivity extends BaseActivity {
    private static final String KEY_PARENT_ID = "parent_id";
    private static final String KEY_CHECKED = "is_all_checked";

    private RecyclerView listView;
    private BigFileAdapter adapter;
    private BigFileManager manager;
    private List<BigFileBean> list;
    private List<BigFileBean> selectedFiles;
    /**
     * -1 means no id was passed, and the list is then not loaded.
     */
    private long parentId;
    private boolean allChecked;

    /**
     * Request code 666 is the value BigFilePresenter.onActivityResult checks before it reloads
     * after deletions made here.
     */
    public static void start(Activity activity, long id, boolean allChecked) {
        Intent intent = new Intent(activity, BigFileFolderActivity.class);
        intent.putExtra(KEY_PARENT_ID, id);
        intent.putExtra(KEY_CHECKED, allChecked);
        activity.startActivityForResult(intent, 666);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_file_folder);
        parentId = getIntent().getLongExtra(KEY_PARENT_ID, -1);
        allChecked = getIntent().getBooleanExtra(KEY_CHECKED, false);
        super.setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setupActionBar();
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    private void initViews() {
        manager = BigFileManager.getInstance();
        listView = findViewById(R.id.rv_big_files);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BigFileAdapter(this);
        listView.setAdapter(adapter);
        if (parentId != -1) {
            list = manager.getFolderFiles(TheApplication.getInstance(), parentId);
            for (BigFileBean bean : list) {
                // directory is the adapter's check state, so setting it true makes every row bind
                // already checked.
                if (allChecked) {
                    bean.directory = true;
                }
                // Same enrichment as the presenter's loader: APK entries get their icon, and audio
                // entries with a positive type get an album-art path looked up by that value.
                if (bean.path.endsWith(".apk")) {
                    bean.icon = manager.getApkIcon(TheApplication.getInstance(), bean.path);
                } else if (!TextUtils.isEmpty(bean.extension) && bean.extension.startsWith("audio") && bean.type > 0) {
                    bean.category = manager.getAlbumArtPath(TheApplication.getInstance(), bean.type);
                }
            }
            adapter.setItems(list);
        }
        selectedFiles = new ArrayList<>();
        if (allChecked) {
            // Pre-fills the selection to match the rows checked above, so delete acts on every
            // entry without the user touching a checkbox.
            selectedFiles.addAll(list);
        }
        adapter.setListener(new BigFileAdapter.ItemListener() {
            @Override
            public void onItemClick(final BigFileBean file) {
                // Tapping a row opens a detail dialog; its button opens the file through the
                // manager.
                new FileDetailDialog(BigFileFolderActivity.this)
                    .bindItem(file)
                    .setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            manager.openFile(BigFileFolderActivity.this, file.path);
                        }
                    })
                    .show();
            }

            @Override
            public void onItemChecked(BigFileBean file, boolean checked) {
                // Each checkbox flip adds or removes its entry, so with five entries pre-checked,
                // unchecking two leaves three to delete.
                if (checked) {
                    selectedFiles.add(file);
                } else {
                    selectedFiles.remove(file);
                }
            }
        });
        findViewById(R.id.btn_big_file_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedFiles.size() > 0) {
                    // The caution dialog is skipped when this preference is true; otherwise
                    // deletion waits for the dialog's confirm button.
                    if (!SettingsPrefs.getInstance().getBoolean("do_not_show_big_file_delete_caution", false)) {
                        new DeleteConfirmDialog(BigFileFolderActivity.this)
                            .setConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteFiles(selectedFiles);
                                }
                            }).show();
                    } else {
                        deleteFiles(selectedFiles);
                    }
                }
            }
        });
    }

    /**
     * Deletes each entry by path and moves the dialog one step per file, so with 3 files the
     * progress goes 1, 2, 3 against a max of 3.
     */
    private void deleteFiles(List<BigFileBean> files) {
        ProgressDialog dialog = new ProgressDialog(BigFileFolderActivity.this)
            .setMessage(getString(R.string.deleting))
            .setMax(files.size());
        dialog.setCancelable(false).show();
        int currentProgress = 0;
        for (BigFileBean file : files) {
            currentProgress++;
            manager.deleteFile(TheApplication.getInstance(), file.path);
            dialog.setProgress(currentProgress);
        }
        // Must run before selectedFiles is cleared, because the delete button passes selectedFiles
        // itself as files; clearing first would leave nothing to remove.
        list.removeAll(files);
        selectedFiles.clear();
        adapter.setItems(list);
        dialog.dismiss();
        // Makes BigFilePresenter reload its list when this screen closes.
        setResult(RESULT_OK);
    }
}
