/*
 * Drives the duplicate-photo result screen: it animates a scan while groups arrive, lists the
 * groups, tracks how many photos and bytes are selected, and deletes the selected ones. initViews
 * must run first, because it creates the lists, looks up every view, registers for EventBus events
 * and then either loads finished results from DuplicatePhotoManager or takes all groups at once.
 * During a scan, each DuplicateResult event appends a group and a ScanFinishedEvent switches to
 * the result view. selectedCount and selectedBytes are rebuilt by applyKeepBest and by group-list
 * events, and FileEntry events from the photo grids adjust them. The state value derived from them
 * decides what the action button does, and onDestroy unregisters from events and cancels both
 * animators.
 */
package com.cyvarix.clean.function.duplicatephotos;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvarix.clean.R;
import com.cyvarix.clean.dialog.OptionDialog;
import com.cyvarix.clean.dialog.ProgressDialog;
import com.cyvarix.clean.function.card.CardAdapter;
import com.cyvarix.clean.function.card.CardManager;
import com.cyvarix.clean.function.duplicatephotos.model.DuplicateGroupList;
import com.cyvarix.clean.function.duplicatephotos.model.FileEntry;
import com.cyvarix.clean.main.widget.DensityUtils;
import com.cyvarix.core.duplicate.DuplicatePhotoManager;
import com.cyvarix.core.db.DuplicatePhotoDatabase;
import com.cyvarix.core.photo.PhotoBean;
import com.cyvarix.core.result.DuplicateResult;
import com.cyvarix.core.duplicate.result.ScanFinishedEvent;
import com.cyvarix.core.prefs.SettingsPrefs;
import com.cyvarix.core.prefs.SizeFormat;
import com.cyvarix.publisher.AdConfig;
import com.cyvarix.publisher.AdManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DuplicatePhotosController implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private DuplicatePhotosActivity activity;   // 引用所属 Activity 一级元素
    private Resources resources;
    private DuplicateGroupAdapter groupAdapter;     // 主视图列表适配器
    /* 滚动动画 */
    private ValueAnimator scanAnimator;

    // 视图变量
    private TextView totalSizeText;
    private TextView totalUnitText;
    private TextView scanPathText;
    private Button actionButton;
    private TextView emptyHintText;

    // 显示暂无记录的视图
    private ImageView scanBar;
    private ImageView emptyIcon;
    private int state;  // 0 = 空/完成，1 = 未选择，2 = 有选择

    private long selectedBytes;     // 已选择字节数
    private int selectedCount;      // 已选择数量
    private TextView selectedInfoText;

    private RelativeLayout progressLayout;

    private RelativeLayout sizeLayout;  // 实际大小部分布局（已扫描完成）
    private TextView sizeValueText;
    private TextView sizeUnitText;
    private TextView selectedCountText;

    private CheckBox keepBestCheck;
    private RecyclerView groupList;
    private RelativeLayout resultLayout;
    private View scanningView;              // 蒙版

    private List<String> scanPaths;     // 扫描路径

    private DuplicatePhotoManager photoManager;

    private LinearLayoutManager layoutManager;

    // 组列表
    private List<List<PhotoBean>> groups;
    /**
     * Filled from photoManager.loadGroups in both load paths, and groups is built from its values.
     */
    private Map<Integer, List<PhotoBean>> allGroupMap;
    private Map<Integer, List<PhotoBean>> cachedGroupMap;
    private DuplicatePhotoDatabase photoStore;
    private OptionDialog confirmDialog;

    private ObjectAnimator barAnimator;

    DuplicatePhotosController(DuplicatePhotosActivity activity) {
        this.activity = activity;
    }

    /**
     * Switches the header from progress to a size readout with the given count. The formatted size
     * is split so its last two characters go to the unit label, so a result such as "12.5MB" gives
     * "12.5" and "MB". deleteSelected calls this to show what it just removed.
     */
    @SuppressLint("SetTextI18n")
    private void showTotalSize(long size, int count) {
        progressLayout.setVisibility(View.GONE);
        sizeLayout.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.GONE);

        String totalSize = SizeFormat.formatSize(size);
        String sizeValue = totalSize.substring(0, totalSize.length() - 2);
        String sizeUnit = totalSize.substring(totalSize.length() - 2, totalSize.length());
        sizeValueText.setText(sizeValue);
        sizeUnitText.setText(sizeUnit);
        selectedCountText.setText(count + " " + resources.getString(R.string.duplicate_photos));
    }

    /**
     * Appends a scan result and then reapplies keep-best across every group, which rebuilds the
     * totals and overrides manual check marks. notifyLastGroupInserted is correct only because the
     * group goes on the end of the same list the adapter holds.
     */
    private void addGroup(List<PhotoBean> group) {
        groups.add(group);
        applyKeepBest(SettingsPrefs.getInstance().getBoolean("keep_best_photo", true));
        groupAdapter.notifyLastGroupInserted();
    }

    /**
     * When fromCache is true, the groups come from the manager and only those with more than one
     * photo are kept. When false, addGroup already appended the groups during the scan, so only
     * the views change.
     */
    private void loadScanResult(boolean fromCache) {
        if (fromCache) {
            allGroupMap = photoManager.loadGroups();
            for (Map.Entry<Integer, List<PhotoBean>> entry : allGroupMap.entrySet()) {
                if (entry.getValue().size() > 1) {
                    groups.add(entry.getValue());
                }
            }
        }
        refreshViews();
    }

    /**
     * Rebuilds the selection from scratch. With keep-best on, each group's first photo is cleared
     * and every other photo is checked and counted: groups of 3 and 2 photos give selectedCount 3,
     * with those three sizes summed. With it off, nothing is checked and both totals are zero. The
     * labels and button state are refreshed either way.
     */
    private void applyKeepBest(boolean isChecked) {
        if (isChecked) {
            selectedBytes = 0;
            selectedCount = 0;
            for (List<PhotoBean> photoGroup : groups) {
                for (int i = 0; i < photoGroup.size(); i++) {
                    if (i == 0) {
                        photoGroup.get(i).setChecked(false);
                        continue;
                    }
                    photoGroup.get(i).setChecked(true);
                    selectedCount++;
                    selectedBytes += photoGroup.get(i).getSize();
                }
            }
        } else {
            for (List<PhotoBean> photoGroup : groups) {
                for (PhotoBean photo : photoGroup) {
                    photo.setChecked(false);
                }
            }
            selectedBytes = 0;
            selectedCount = 0;
        }
        updateSizeSummary();
        updateActionButton();
    }

    private void startScanAnimation() {
        // The bar slides from minus to plus the display width less 48 dp every 2 s and repeats
        // until cancelled. Cancelling ends it, and the end listener then hides the bar.
        int width = activity.getWindowManager().getDefaultDisplay().getWidth() - (int) DensityUtils.dpToPx(activity.getResources(), 48);
        barAnimator = ObjectAnimator.ofFloat(scanBar, "translationX", -width, width);
        barAnimator.setDuration(2000);
        barAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        barAnimator.start();
        barAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                scanBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Leaves scan mode by hiding the overlay, restoring normal item order and stopping both
     * animations. It then shows either the empty state or the result list with keep-best applied.
     */
    private void refreshViews() {
        scanningView.setVisibility(View.GONE);
        layoutManager.setReverseLayout(false);
        if (scanAnimator != null) {
            scanAnimator.cancel();
        }
        if (groups.size() == 0) {
            state = 0;
            if (barAnimator != null) {
                barAnimator.cancel();
            }
            scanBar.setVisibility(View.GONE);
            showEmptyState();
        } else {
            if (barAnimator != null) {
                barAnimator.cancel();
            }
            scanBar.setVisibility(View.GONE);
            scanPathText.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            if (groups.size() == 0) {
                state = 0;
                showEmptyState();
            } else {
                state = 1;
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(activity.getResources().getString(R.string.action_delete));
                emptyIcon.setVisibility(View.GONE);
                boolean isKeepBest = SettingsPrefs.getInstance().getBoolean("keep_best_photo", true);
                applyKeepBest(isKeepBest);
                groupAdapter.setGroups(groups);
                // The check box listener fires only if this changes the box's state, and in that
                // case onCheckedChanged repeats applyKeepBest and setGroups with the same value.
                keepBestCheck.setChecked(isKeepBest);
            }
        }
    }

    /**
     * With nothing selected, shows the count and total size of every photo in every group, summed
     * into locals that hide the fields. Otherwise it shows the selected count and bytes. Both
     * branches split the formatted size into a value and a two-character unit.
     */
    private void updateSizeSummary() {
        selectedInfoText.setVisibility(View.VISIBLE);
        if (selectedCount == 0) {
            long selectedBytes = 0;
            int selectedCount = 0;
            for (List<PhotoBean> groupList : groups) {
                for (PhotoBean photoBean : groupList) {
                    selectedBytes += photoBean.getSize();
                    selectedCount++;
                }
            }
            String infoText = selectedCount + resources.getString(R.string.total_selected);
            selectedInfoText.setText(infoText);
            String totalSize = SizeFormat.formatSize(selectedBytes);
            String sizeValue = totalSize.substring(0, totalSize.length() - 2);
            String sizeUnit = totalSize.substring(totalSize.length() - 2, totalSize.length());
            totalSizeText.setText(sizeValue);
            totalUnitText.setText(sizeUnit);
        } else {
            String infoText = selectedCount + resources.getString(R.string.selected_item);
            selectedInfoText.setText(infoText);
            String totalSize = SizeFormat.formatSize(selectedBytes);
            String sizeValue = totalSize.substring(0, totalSize.length() - 2);
            String sizeUnit = totalSize.substring(totalSize.length() - 2, totalSize.length());
            totalSizeText.setText(sizeValue);
            totalUnitText.setText(sizeUnit);
        }
    }

    /**
     * Shows the empty result: zero size, the hint, and an action button relabelled so that, with
     * state 0, a tap closes the activity.
     */
    @SuppressLint("SetTextI18n")
    private void showEmptyState() {
        state = 0;
        totalSizeText.setText("0.0");
        totalUnitText.setText("KB");
        emptyHintText.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(activity.getResources().getString(R.string.more_cleaners));
        scanPathText.setText(activity.getResources().getString(R.string.sys_msg_complete));
        emptyIcon.setImageResource(R.drawable.ic_duplicate_empty);
    }

    /**
     * Sets state 1 when nothing is selected and 2 otherwise, so only a non-empty selection lets
     * the button open the delete confirmation. In that case the label adds the count, the items
     * text and the formatted size in parentheses.
     */
    private void updateActionButton() {
        String actionText;
        if (selectedCount == 0) {
            actionText = resources.getString(R.string.action_delete);
            state = 1;
        } else {
            actionText = resources.getString(R.string.action_delete)
                    + " " + selectedCount + resources.getString(R.string.items)
                    + "(" + SizeFormat.formatSize(selectedBytes) + ")";
            state = 2;
        }
        actionButton.setText(actionText);
    }

    private void onActionClicked() {
        // State 1 has no case, so a tap with nothing selected does nothing.
        switch (state) {
            case 0:
                activity.finish();
                break;
            case 2:
                confirmDialog = new OptionDialog(activity);
                confirmDialog.show();
                // This controller receives the dialog's btn_cancel and btn_remove clicks in onClick.
                confirmDialog.setListener(this);
                break;
        }
    }

    @SuppressLint("UseSparseArrays")
    public void initViews() {
        // Registration comes first so that scan results posted from now on reach the subscribers
        // below.
        EventBus.getDefault().register(this);

        resources = activity.getResources();
        photoStore = DuplicatePhotoDatabase.getInstance();
        photoManager = DuplicatePhotoManager.getInstance();

        cachedGroupMap = new HashMap<Integer, List<PhotoBean>>();
        allGroupMap = new HashMap<Integer, List<PhotoBean>>();
        groups = new ArrayList<List<PhotoBean>>();
        scanPaths = new ArrayList<String>();

        scanningView = activity.findViewById(R.id.view_scanning);
        scanningView.setOnClickListener(this);

        // 顶部信息栏
        totalSizeText = activity.findViewById(R.id.text_total_size);
        totalUnitText = activity.findViewById(R.id.text_total_unit);
        scanPathText = activity.findViewById(R.id.text_scan_path);
        scanBar = activity.findViewById(R.id.scan_bar);
        emptyIcon = activity.findViewById(R.id.img_empty);
        emptyHintText = activity.findViewById(R.id.text_empty_hint);
        actionButton = activity.findViewById(R.id.button_action);
        actionButton.setOnClickListener(this);

        // 列表部分
        groupList = activity.findViewById(R.id.list_duplicate_group);
        resultLayout = activity.findViewById(R.id.layout_result);

        keepBestCheck = activity.findViewById(R.id.box_keep_best);
        keepBestCheck.setOnCheckedChangeListener(this);
        selectedInfoText = activity.findViewById(R.id.text_selected_info);

        progressLayout = activity.findViewById(R.id.layout_progress);
        sizeLayout = activity.findViewById(R.id.layout_size);
        sizeValueText = activity.findViewById(R.id.text_size_value);
        sizeUnitText = activity.findViewById(R.id.text_size_unit);
        selectedCountText = activity.findViewById(R.id.text_selected_count);

        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Reverse layout is used while groups arrive during the scan, and refreshViews turns it
        // off once results are shown.
        layoutManager.setReverseLayout(true);
        groupList.setLayoutManager(layoutManager);
        groupAdapter = new DuplicateGroupAdapter(activity);
        groupList.setAdapter(groupAdapter);

        scanPaths = photoManager.getAllImagePaths(activity);
        // With one argument, ofInt runs from 0 to that end value, so indices 0 to size-1 run
        // linearly over 20 s. For example, 201 paths show about ten per second. With no paths
        // there is nothing to show, so it is not started.
        scanAnimator = ValueAnimator.ofInt(scanPaths.size() - 1);
        scanAnimator.setDuration(20000);
        scanAnimator.setInterpolator(new LinearInterpolator());
        if (!scanPaths.isEmpty()) scanAnimator.start();
        scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int position = (Integer) animation.getAnimatedValue();
                scanPathText.setText(scanPaths.get(position));
            }
        });
        // Sets up the closeable full-width native ad slot and a card list filled with
        // CardManager's pick of 5, laid out without nested scrolling.
        ViewGroup adContainer = activity.findViewById(R.id.ad_container);
        AdManager adMgr = AdManager.getInstance();
        AdConfig adConfig = new AdConfig(1);
        adConfig.fullWidth = true;
        adConfig.setCloseable(true);
        adMgr.showNativeAd(adContainer, "dup_photo_result", adConfig);
        RecyclerView cardList = activity.findViewById(R.id.card_list);
        cardList.setLayoutManager(new LinearLayoutManager(activity));
        cardList.setNestedScrollingEnabled(false);
        final CardAdapter adapter = new CardAdapter(activity);
        adapter.setItems(CardManager.getInstance().pickCards(5));
        cardList.setAdapter(adapter);
        startScanAnimation();
        // A scanState of 2 loads the results from the manager and switches to the result view,
        // while any other value goes through loadAllGroups.
        if (photoManager.scanState == 2) {
            loadScanResult(true);
        } else {
            loadAllGroups();
        }
    }

    /**
     * Unlike loadScanResult, keeps groups of any size and leaves the scan overlay and animations
     * running. It sets state 1, applies keep-best and hands the list to the adapter.
     */
    public void loadAllGroups(){
        allGroupMap =  photoManager.loadGroups();
        for (Map.Entry<Integer, List<PhotoBean>> entry : allGroupMap.entrySet()) {
            groups.add(entry.getValue());
        }
        state = 1;
        actionButton.setText(activity.getResources().getString(R.string.action_delete));
        emptyIcon.setVisibility(View.GONE);
        boolean isKeepBest = SettingsPrefs.getInstance().
                getBoolean("keep_best_photo", true);
        applyKeepBest(isKeepBest);
        groupAdapter.setGroups(groups);
        keepBestCheck.setChecked(isKeepBest);
        updateSizeSummary();
    }

    /**
     * Checked photos are counted first so the progress dialog knows its maximum. They leave their
     * groups here; a PhotoDeleteTask deletes their files and records off the main thread.
     */
    public void deleteSelected() {
        int total = 0;
        for (List<PhotoBean> group : groups) {
            for (PhotoBean photo : group) {
                if (photo.isChecked()) total++;
            }
        }
        ProgressDialog progressDialog = new ProgressDialog(activity)
                .setMessage(activity.getString(R.string.deleting_duplicate_info))
                .setMax(total);
        progressDialog.setCancelable(false).show();
        // Checked photos are taken out of their groups through the iterator, which allows removal
        // during the loop.
        List<PhotoBean> deleted = new ArrayList<PhotoBean>();
        for (List<PhotoBean> group : groups) {
            Iterator<PhotoBean> iter = group.iterator();
            while (iter.hasNext()) {
                PhotoBean photo = iter.next();
                if (photo.isChecked()) {
                    iter.remove();
                    deleted.add(photo);
                }
            }
        }
        // Groups left with fewer than two photos no longer hold duplicates and are dropped; a
        // group of 3 with 2 checked keeps one photo and is removed.
        Iterator<List<PhotoBean>> iter = groups.iterator();
        while (iter.hasNext()) {
            List<PhotoBean> group = iter.next();
            if (group.size() == 0 || group.size() == 1) {
                iter.remove();
            }
        }
        // File and record deletion runs on the thread pool, while the lists here are already
        // updated, so the screen changes without waiting.
        new PhotoDeleteTask(activity, photoStore, progressDialog)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deleted.toArray(new PhotoBean[0]));
        // The totals are shown before they are reset, so the header reports what this deletion
        // removed.
        showTotalSize(selectedBytes, selectedCount);
        selectedBytes = 0;
        selectedCount = 0;
        actionButton.setText(resources.getString(R.string.action_delete));
        state = 1;
        groupAdapter.setGroups(groups);
        updateSizeSummary();
    }

    public void onResume() {
    }

    /**
     * Undoes initViews: it frees the ad, stops event delivery and cancels both animators, nulling
     * them so later null checks skip them.
     */
    public void onDestroy() {
        AdManager.getInstance().destroyAd("dup_photo_result");
        EventBus.getDefault().unregister(this);
        if (scanAnimator != null) {
            scanAnimator.cancel();
            scanAnimator = null;
        }
        if (barAnimator != null) {
            barAnimator.cancel();
            barAnimator = null;
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SettingsPrefs.getInstance().putBoolean("keep_best_photo", isChecked);
        applyKeepBest(isChecked);
        // setGroups rebinds every row so the grids redraw with the new check flags.
        groupAdapter.setGroups(groups);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_action:
                onActionClicked();
                break;
            case R.id.btn_cancel:
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
                break;
            // Deletion runs only while a confirmation dialog exists, and the dialog is dismissed
            // after the lists are updated.
            case R.id.btn_remove:
                if (confirmDialog != null) {
                    deleteSelected();
                    confirmDialog.dismiss();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Replaces the shown list with the event's list and drops groups under two photos from that
     * same list. It then recounts the checked photos instead of reapplying keep-best, so existing
     * check marks are kept.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DuplicateGroupList groups) {
        this.groups = groups.groups;
        selectedBytes = 0;
        selectedCount = 0;
        Iterator<List<PhotoBean>> it = this.groups.iterator();
        while(it.hasNext()){
            List<PhotoBean> group=it.next();
            if (group.size() == 0 || group.size() == 1) {
                it.remove();
            }
        }

        for(List<PhotoBean> group: this.groups){
            for(PhotoBean item:group){
                if (item.isChecked()) {
                    selectedCount++;
                    selectedBytes += item.getSize();
                }
            }
        }

        updateSizeSummary();
        updateActionButton();
        groupAdapter.setGroups(this.groups);
    }

    /**
     * Adjusts the totals by one photo per event. Checking a 2,000,000-byte photo with 3 already
     * selected gives 4 and adds 2,000,000 bytes, and unchecking reverses it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FileEntry file) {
        if(file.selected){
            this.selectedCount++;
            this.selectedBytes += file.size;
        }else{
            this.selectedCount--;
            this.selectedBytes -= file.size;
        }
        updateActionButton();
        updateSizeSummary();
    }

    /**
     * The groups already arrived one by one through DuplicateResult events, so only the switch to
     * the result view is needed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScanFinishedEvent event) {
        loadScanResult(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DuplicateResult result) {
        addGroup(result.photos);
    }

}
