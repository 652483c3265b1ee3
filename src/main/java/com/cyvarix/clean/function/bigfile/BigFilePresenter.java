/*
 * Drives the big-file screen: a timed scan animation, then a size-sorted list of large files and
 * folders, with selection, deletion and a result panel. init binds the views and calls loadData,
 * which starts the animation and loads the files right away. The flags scanDone and dataLoaded
 * make whichever of the two finishes last call showFileList. Files whose neighbours in the fetched
 * list share a parent id are folded into one folder entry per parent; a folder entry opens
 * BigFileFolderActivity, whose RESULT_OK triggers a reload. Deletion runs behind a progress dialog
 * and ends on the freed-space panel.
 */
package com.cyvarix.clean.function.bigfile;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvarix.clean.R;
import com.cyvarix.clean.TheApplication;
import com.cyvarix.clean.dialog.DeleteConfirmDialog;
import com.cyvarix.clean.dialog.FileDetailDialog;
import com.cyvarix.clean.dialog.ProgressDialog;
import com.cyvarix.clean.function.card.CardAdapter;
import com.cyvarix.clean.function.card.CardManager;
import com.cyvarix.core.bigfile.BigFileBean;
import com.cyvarix.core.bigfile.BigFileManager;
import com.cyvarix.core.prefs.SettingsPrefs;
import com.cyvarix.core.prefs.SizeFormat;
import com.cyvarix.publisher.AdConfig;
import com.cyvarix.publisher.AdManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

class BigFilePresenter {
    private BigFileActivity activity;
    private BigFileManager fileManager;
    private RelativeLayout radarLayout, resultLayout;
    private NestedScrollView scrollView;
    private ImageView ringImage, scanIcon;
    private TextView percentText, countText, fileNameText;
    private TextView sizeText, unitText, totalText, selectedCountText;
    private RecyclerView listView;
    /**
     * files is the list on screen after grouping; selectedFiles is rebuilt by every showFileList
     * and filled by the adapter's checkbox callback.
     */
    private List<BigFileBean> files, selectedFiles;
    /**
     * The sum of entry sizes as fetched, taken before neighbours are folded into folder entries.
     */
    private long totalSize;
    private PathMeasure pathMeasure;
    /**
     * A reused buffer for the x and y values PathMeasure writes on each animation frame.
     */
    private float[] position = new float[2];
    private LinearLayout defaultBar, selectionBar;
    private List<String> scannedPaths;
    private AnimatorSet animatorSet;
    private BigFileAdapter adapter;
    private SettingsPrefs settings;
    private int screenWidth;
    /**
     * scanDone is set when the animation ends with files to show, and dataLoaded when loadFiles
     * finishes; the list is shown only once both are true.
     */
    private boolean scanDone, dataLoaded;

    BigFilePresenter(BigFileActivity activity) {
        this.activity = activity;
    }

    /**
     * The size is the total of the deleted entries; the list is hidden and the panel shows the
     * freed label followed by the formatted size.
     */
    @SuppressLint("SetTextI18n")
    private void showResult(long size) {
        resultLayout.setVisibility(View.GONE);
        slideIn(scrollView);
        ((TextView) activity.findViewById(R.id.tv_big_file_freed)).setText(activity.getString(R.string.big_file_freed) + " " + SizeFormat.formatSize(size));
    }

    /**
     * Slides the view in from the right edge, moving translationX from the screen width to 0 over
     * 500 ms; the view is made visible only when the slide begins, at its off-screen starting
     * offset.
     */
    private void slideIn(final View toShow) {
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(toShow, "translationX", screenWidth, 0);
        slideAnimator.setDuration(500);
        slideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                toShow.setVisibility(View.VISIBLE);
            }
        });
        slideAnimator.start();
    }

    /**
     * Deletes each selected entry and adds its size to the freed total. Entries with selected true
     * are folder entries and are deleted through deleteFolderFiles by id; the rest are deleted by
     * path. With a 2 MB file and a 10 MB folder, deletedSize ends at 12 MB and the dialog steps 1
     * then 2.
     */
    private void deleteFiles(List<BigFileBean> files) {
        ProgressDialog dialog = new ProgressDialog(activity)
            .setMessage(activity.getString(R.string.deleting))
            .setMax(files.size());
        dialog.setCancelable(false).show();
        int currentProgress = 0;
        long deletedSize = 0;
        for (BigFileBean file : files) {
            currentProgress++;
            deletedSize += file.size;
            if (file.selected) {
                fileManager.deleteFolderFiles(TheApplication.getInstance(), file.id);
            } else {
                fileManager.deleteFile(TheApplication.getInstance(), file.path);
            }
            dialog.setProgress(currentProgress);
        }
        // Runs before selectedFiles.clear(), because the delete button passes selectedFiles itself
        // as the argument.
        this.files.removeAll(files);
        selectedFiles.clear();
        adapter.setItems(this.files);
        dialog.dismiss();
        showResult(deletedSize);
    }

    /**
     * scannedPaths must be set before the animation starts, because the animation cycles through
     * those paths on screen.
     */
    private void loadData() {
        settings = SettingsPrefs.getInstance();
        fileManager = BigFileManager.getInstance();
        scannedPaths = fileManager.getBigFilePaths(TheApplication.getInstance());
        // loadFiles runs synchronously right after the animation starts, so dataLoaded is already
        // set before the animation's end listener can run.
        startScanAnimation();
        loadFiles();
    }

    /**
     * Plays four animations together: the radar orbiting the ring, the scan icon shrinking away, a
     * 0 to 100 percent counter and, when paths were fetched, a path ticker. The set ends when its
     * longest member does. The orbit runs 2000 ms three times (repeat count 2), 6000 ms in all;
     * the icon takes 5500 ms (a 500 ms delay plus five 1000 ms runs) and each counter takes 4000
     * ms.
     */
    private void startScanAnimation() {
        scanDone = false;
        int[] startPosition = new int[2];
        radarLayout.getLocationInWindow(startPosition);
        int[] ringPosition = new int[2];
        ringImage.getLocationInWindow(ringPosition);
        int[] ringPosition2 = new int[]{ringPosition[0] + ringImage.getWidth(), ringPosition[1] + ringImage.getHeight()};
        Path path = new Path();
        // The orbit is an ellipse around the ring's window bounds, widened by 120 px on the left,
        // 100 px on the right and 50 px above and below.
        path.addArc(new RectF(ringPosition[0] - 120, ringPosition[1] - 50, ringPosition2[0] + 100, ringPosition2[1] + 50), 0, 360);
        Matrix matrix = new Matrix();
        // The ellipse is tilted by -14 degrees about the ring's centre.
        matrix.setRotate(-14, (ringPosition[0] + ringPosition2[0]) / 2, (ringPosition[1] + ringPosition2[1]) / 2);
        path.transform(matrix);
        // true closes the path, so animated distances run from 0 to its full length.
        pathMeasure = new PathMeasure(path, true);
        ValueAnimator animator = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        animator.setDuration(2000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(2);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float dist = (float) animation.getAnimatedValue();
                // Each frame maps the animated distance to a point on the ellipse and moves the
                // radar there.
                pathMeasure.getPosTan(dist, position, null);
                radarLayout.setX(position[0]);
                radarLayout.setY(position[1]);
            }
        });
        List<Animator> animatorList = new ArrayList<>();
        animatorList.add(animator);
        PropertyValuesHolder propertyScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0f);
        PropertyValuesHolder propertyScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0f);
        PropertyValuesHolder propertyX = PropertyValuesHolder.ofFloat("translationX", 0f, 400f);
        PropertyValuesHolder propertyY = PropertyValuesHolder.ofFloat("translationY", 0f, -150f);
        PropertyValuesHolder propertyRotate = PropertyValuesHolder.ofFloat("rotation", 0f, 720f);
        ObjectAnimator iconAnimator = ObjectAnimator.ofPropertyValuesHolder(scanIcon, propertyScaleX, propertyScaleY, propertyX, propertyY, propertyRotate);
        iconAnimator.setRepeatCount(4);
        iconAnimator.setStartDelay(500);
        iconAnimator.setRepeatMode(ValueAnimator.RESTART);
        iconAnimator.setDuration(1000);
        animatorList.add(iconAnimator);
        ValueAnimator percentAnimator = ValueAnimator.ofInt(0, 100);
        percentAnimator.setDuration(4000);
        percentAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        percentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int percent = (int) animation.getAnimatedValue();
                percentText.setText(percent + "%");
            }
        });
        animatorList.add(percentAnimator);
        if (scannedPaths != null && scannedPaths.size() > 0) {
            // Counts from 1 so the label shows a one-based number, and index - 1 turns it back
            // into a list position; with 5 paths the label shows 1 to 5 and names paths 0 to 4.
            ValueAnimator pathAnimator = ValueAnimator.ofInt(1, scannedPaths.size());
            pathAnimator.setDuration(4000);
            pathAnimator.setInterpolator(new LinearInterpolator());
            pathAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int index = (int) animation.getAnimatedValue();
                    countText.setText(index + " " + activity.getString(R.string.big_files));
                    fileNameText.setText(scannedPaths.get(index - 1));
                }
            });
            animatorList.add(pathAnimator);
        }
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                activity.findViewById(R.id.ll_big_file_scan).setVisibility(View.GONE);
                // With no files, scanDone stays false and the list is never shown; the result
                // panel slides in instead.
                if (files.size() <= 0) {
                    slideIn(scrollView);
                } else {
                    scanDone = true;
                    // If loadFiles has not finished yet, it calls showFileList itself once it sees
                    // scanDone.
                    if (dataLoaded) {
                        showFileList();
                    }
                }
            }
        });
    }

    /**
     * Fetches the big files, fills the display fields, folds neighbours that share a parent id
     * into folder entries and sorts the result largest first. mimeType receives the formatted time
     * and thumbnailPath the formatted size.
     */
    private void loadFiles() {
        dataLoaded = false;
        totalSize = 0;
        files = fileManager.getBigFiles(TheApplication.getInstance());
        if (files.size() > 0) {
            List<BigFileBean> files1 = new ArrayList<>();
            List<BigFileBean> files2 = new ArrayList<>();
            for (int i = 0, length = files.size(); i < length; i++) {
                BigFileBean bean = files.get(i);
                totalSize += bean.size;
                bean.mimeType = fileManager.formatTime(bean.lastModified);
                bean.thumbnailPath = SizeFormat.formatSize(bean.size);
                if (bean.path.endsWith(".apk")) {
                    bean.icon = fileManager.getApkIcon(TheApplication.getInstance(), bean.path);
                } else if (!TextUtils.isEmpty(bean.extension) && bean.extension.startsWith("audio") && bean.type > 0) {
                    bean.category = fileManager.getAlbumArtPath(TheApplication.getInstance(), bean.type);
                }
                // Neighbours sharing a parent folder get grouped into that folder
                if (i + 1 < length) {
                    BigFileBean bigFileBean = files.get(i + 1);
                    // Only adjacent entries are compared. With parent ids [5, 5, 7, 9, 9], pairs
                    // (0,1) and (3,4) match and the entry with 7 stays a single file; a later 5
                    // that is not next to another 5 would also stay single.
                    if (bigFileBean.parentId == bean.parentId) {
                        files1.add(bean);
                        files2.add(bigFileBean);
                    }
                }
            }
            // The set drops entries added twice, as the middle entry of a run of three belongs to
            // a pair on each side, and it keeps first-seen order.
            LinkedHashSet<BigFileBean> set = new LinkedHashSet<>();
            set.addAll(files1);
            set.addAll(files2);
            files1 = new ArrayList<>(set);
            // Grouped entries leave the list and are replaced below by one entry per distinct
            // parent id.
            files.removeAll(files1);
            List<Long> ids = new ArrayList<>();
            for (BigFileBean file : files1) {
                ids.add(file.parentId);
            }
            LinkedHashSet<Long> folders = new LinkedHashSet<>();
            folders.addAll(ids);
            for (long id : new ArrayList<>(folders)) {
                BigFileBean file = fileManager.getFolderInfo(activity, id);
                // The folder entry's size comes from getFolderSize, not from adding up the grouped
                // entries.
                file.size = fileManager.getFolderSize(TheApplication.getInstance(), id);
                files.add(file);
            }
            Collections.sort(files, new Comparator<BigFileBean>() {
                @Override
                public int compare(BigFileBean o1, BigFileBean o2) {
                    // Comparing o2 against o1 gives descending order, so a 30 MB entry comes
                    // before an 8 MB one.
                    return Long.valueOf(o2.size).compareTo(o1.size);
                }
            });
        }
        // Set for an empty result too, so a reload after deletions shows the emptied list. The
        // first scan's empty case is handled in the animation end listener.
        dataLoaded = true;
        // onActivityResult sets scanDone before calling here, so a reload redraws at once without
        // waiting for an animation.
        if (scanDone) {
            showFileList();
        }
    }

    /**
     * Rebuilds the list from scratch on every call, with a new adapter, a new empty selection list
     * and fresh listeners, so a reload drops any earlier selection.
     */
    @SuppressLint("SetTextI18n")
    private void showFileList() {
        slideIn(resultLayout);
        updateSummary();
        adapter = new BigFileAdapter(activity);
        listView.setAdapter(adapter);
        adapter.setItems(files);
        selectedFiles = new ArrayList<>();
        adapter.setListener(new BigFileAdapter.ItemListener() {
            @Override
            public void onItemClick(final BigFileBean file) {
                // Folder entries open the folder screen with their id and pass directory as the
                // all-checked flag, so a checked folder opens with every file inside it checked.
                if (file.selected) {
                    BigFileFolderActivity.start(activity, file.id, file.directory);
                } else {
                    new FileDetailDialog(activity).bindItem(file)
                        .setClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fileManager.openFile(activity, file.path);
                            }
                        }).show();
                }
            }

            @Override
            public void onItemChecked(BigFileBean file, boolean checked) {
                if (checked) {
                    selectedFiles.add(file);
                } else {
                    selectedFiles.remove(file);
                }
                // While anything is checked, the selection bar replaces the default bar and shows
                // the count.
                if (selectedFiles.size() > 0) {
                    defaultBar.setVisibility(View.INVISIBLE);
                    selectionBar.setVisibility(View.VISIBLE);
                    selectedCountText.setText(selectedFiles.size() + " ");
                } else {
                    selectionBar.setVisibility(View.INVISIBLE);
                    defaultBar.setVisibility(View.VISIBLE);
                }
            }
        });
        activity.findViewById(R.id.btn_big_file_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedFiles.size() > 0) {
                    // Uses the same caution preference as the folder screen.
                    if (!settings.getBoolean("do_not_show_big_file_delete_caution", false)) {
                        new DeleteConfirmDialog(activity)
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
     * Shows totalSize split into number and unit strings with the pattern #0.0#, and the number of
     * entries on screen, where a folder entry counts once.
     */
    @SuppressLint("SetTextI18n")
    private void updateSummary() {
        String[] sizeInfo = SizeFormat.formatSizeParts(totalSize, "#0.0#");
        sizeText.setText(sizeInfo[0]);
        unitText.setText(sizeInfo[1]);
        // Goes back to the default bar, because showFileList has just replaced the selection with
        // an empty list.
        if (defaultBar.getVisibility() == View.INVISIBLE) {
            selectionBar.setVisibility(View.INVISIBLE);
            defaultBar.setVisibility(View.VISIBLE);
        }
        totalText.setText(files.size() + " ");
    }

    /**
     * Must be called after setContentView, since it looks up views from the activity's layout;
     * loadData runs last because the animation reads the ring and radar views found here.
     */
    void init() {
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        radarLayout = activity.findViewById(R.id.rl_big_file_radar);
        resultLayout = activity.findViewById(R.id.rl_big_file_list);
        scrollView = activity.findViewById(R.id.nsv_big_file_result);
        ringImage = activity.findViewById(R.id.iv_big_file_ring);
        scanIcon = activity.findViewById(R.id.iv_big_file_scan_icon);
        percentText = activity.findViewById(R.id.tv_big_file_scan_percent);
        countText = activity.findViewById(R.id.tv_big_file_scan_count);
        fileNameText = activity.findViewById(R.id.tv_big_file_scan_path);
        sizeText = activity.findViewById(R.id.tv_big_file_total_size);
        unitText = activity.findViewById(R.id.tv_big_file_total_unit);
        totalText = activity.findViewById(R.id.tv_big_file_total_count);
        selectedCountText = activity.findViewById(R.id.tv_big_file_selected_count);
        defaultBar = activity.findViewById(R.id.ll_big_file_default_bar);
        selectionBar = activity.findViewById(R.id.ll_big_file_selection_bar);
        listView = activity.findViewById(R.id.rv_big_files);
        listView.setLayoutManager(new LinearLayoutManager(activity));
        AdManager adManager = AdManager.getInstance();
        ViewGroup adContainer = activity.findViewById(R.id.rl_ad_container);
        AdConfig config = new AdConfig(1);
        config.autoShow = true;
        config.setAutoRefresh(true);
        adManager.showNativeAd(adContainer, "bigfile_result", config);
        RecyclerView cardList = activity.findViewById(R.id.rv_cards);
        cardList.setLayoutManager(new LinearLayoutManager(activity));
        cardList.setNestedScrollingEnabled(false);
        CardAdapter cardAdapter = new CardAdapter(activity);
        cardAdapter.setItems(CardManager.getInstance().pickCards(6));
        cardList.setAdapter(cardAdapter);
        loadData();
    }

    /**
     * 666 is the request code used by BigFileFolderActivity.start. scanDone is forced true so
     * loadFiles shows the refreshed list directly.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 666 && resultCode == Activity.RESULT_OK) {
            scanDone = true;
            loadFiles();
        }
    }

    /**
     * Listeners are removed before cancel because cancelling an AnimatorSet also delivers
     * onAnimationEnd. That callback would otherwise hide the scan view and slide in the list on a
     * destroyed screen.
     */
    void release() {
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
            animatorSet = null;
        }
    }
}
