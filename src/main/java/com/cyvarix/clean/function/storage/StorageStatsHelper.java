/*
 * Gathers device storage and media totals and shows them on the storage screen as texts, a free
 * percentage and an animated ring chart. bindViews looks up the views, starts a bobbing scan icon
 * and makes this helper the click listener for the five category rows. refresh then reads totals
 * from MediaHelper and BigFileManager, fills the texts and calls updateChart, which works from the
 * byte fields refresh has just set. Clicks open the category activities for a result, and
 * StorageActivity uses that result to call refresh again.
 */
package com.cyvarix.clean.function.storage;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.analytics.EventTracker;
import com.google.android.gms.R;
import com.cyvarix.clean.function.bigfile.BigFileActivity;
import com.cyvarix.clean.function.storage.view.PercentCircleView;
import com.cyvarix.core.bigfile.BigFileManager;
import com.cyvarix.core.media.MediaConstants;
import com.cyvarix.core.media.MediaHelper;
import com.cyvarix.core.prefs.SizeFormat;
import com.cyvarix.publisher.AdManager;

class StorageStatsHelper implements View.OnClickListener {
    public StorageActivity activity;
    private MediaHelper storageManager;
    private PercentCircleView circleView;
    private TextView totalText, freeText, percentText, photosText,
            audiosText, videosText, apksText, bigFilesText;
    private RelativeLayout photosLayout, audioLayout, videoLayout, apkLayout, bigFileLayout;
    /**
     * The byte fields are written by refresh and read by updateChart, so refresh must set them
     * before it draws the chart.
     */
    private long totalBytes;
    private long freeBytes;
    private long photoBytes;
    private long audioBytes;
    private long videoBytes;
    private long apkBytes;
    private ImageView scanIcon;
    private ObjectAnimator iconAnimator;

    StorageStatsHelper(StorageActivity activity) {
        this.activity = activity;
    }

    // non-empty parts get a share of at least 3
    private int percentOf(long part, long total) {
        return part == 0 ? 0 :
                (part / total) <= 3 ? 3 : (int) (part / total);
    }

    /**
     * Worked example with 4 GB used, 1 GB of photos, 1 GB of video and no audio or apks: three
     * non-zero entries give left = 348, photos and video get 87 each, other gets 174, and the
     * angles array sums to 87+4+87+4+174+4 = 360.
     */
    private void updateChart() {
        long[] usedBytes = {photoBytes, audioBytes, videoBytes, apkBytes,
                totalBytes - freeBytes};
        int numberOfNoneZero = 0;
        for (long bytes : usedBytes) {
            if (bytes != 0) {
                numberOfNoneZero++;
            }
        }
        // Each non-zero entry, including the used total, reserves a 4-degree gap, and those gaps
        // are taken out of the 360-degree circle first.
        int left = (360 - numberOfNoneZero * 4);
        long realUsedBytes = totalBytes - freeBytes;
        // Bytes are multiplied by the degree budget before dividing, so small categories do not
        // truncate to 0. For example, 1 GB of 4 GB used with 340 left gives 85.
        int angleOne = percentOf(photoBytes * left, realUsedBytes);

        int angleTwo = percentOf(audioBytes * left, realUsedBytes);

        int angleThree = percentOf(videoBytes * left, realUsedBytes);

        int angleFour = percentOf(apkBytes * left, realUsedBytes);

        // Other absorbs whatever the four categories leave, including the amounts added by
        // truncation and by the minimum of 3.
        int angleFive = left - angleOne - angleTwo - angleThree - angleFour;

        // Each segment is followed by its gap entry, which is 4 only when that category has bytes;
        // the last gap is always 4.
        int[] angles = {angleOne, photoBytes == 0 ? 0 : 4, angleTwo,
                audioBytes == 0 ? 0 : 4, angleThree, videoBytes == 0 ? 0 : 4,
                angleFour, apkBytes == 0 ? 0 : 4, angleFive, 4};
        Resources res = activity.getResources();
        // One colour per segment, in the same order as the segments in the angles array.
        int[] colors = {res.getColor(R.color.storage_photo), res.getColor(R.color.storage_audio),
                res.getColor(R.color.storage_video), res.getColor(R.color.storage_apk),
                res.getColor(R.color.storage_other)};
        circleView.setArray(angles);
        circleView.setColors(colors);

        // Sweeps the drawing progress from 0 to 360 over 600 ms at a constant speed.
        ValueAnimator animator = ValueAnimator.ofInt(0, 360);
        animator.setDuration(600);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int cur = (int) animation.getAnimatedValue();
                circleView.setProcess(cur);
            }
        });
        animator.start();
    }

    /**
     * Moves the scan icon between -10 and 10 pixels vertically, reversing forever until
     * stopIconAnimation cancels it.
     */
    private void startIconAnimation() {
        iconAnimator = ObjectAnimator.ofFloat(scanIcon, "translationY", -10f, 10f);
        iconAnimator.setRepeatMode(ValueAnimator.REVERSE);
        iconAnimator.setRepeatCount(ValueAnimator.INFINITE);
        iconAnimator.setDuration(800);
        iconAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        iconAnimator.start();
    }

    public void bindViews() {
        storageManager = MediaHelper.getInstance();
        totalText = activity.findViewById(R.id.tv_total_capacity);
        freeText = activity.findViewById(R.id.tv_free_capacity);
        percentText = activity.findViewById(R.id.tv_percent);
        photosText = activity.findViewById(R.id.tv_photos);
        audiosText = activity.findViewById(R.id.tv_audios);
        videosText = activity.findViewById(R.id.tv_videos);
        apksText = activity.findViewById(R.id.tv_apks);
        bigFilesText = activity.findViewById(R.id.tv_big_files);
        photosLayout = activity.findViewById(R.id.container_photo_sort);
        audioLayout = activity.findViewById(R.id.container_audio);
        videoLayout = activity.findViewById(R.id.container_video);
        apkLayout = activity.findViewById(R.id.container_apk);
        bigFileLayout = activity.findViewById(R.id.container_big_file);
        circleView = activity.findViewById(R.id.percent_circle_view);
        scanIcon = activity.findViewById(R.id.scan_icon);

        startIconAnimation();

        photosLayout.setOnClickListener(this);
        audioLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        apkLayout.setOnClickListener(this);
        bigFileLayout.setOnClickListener(this);

    }

    @SuppressLint("SetTextI18n")
    void refresh() {
        ViewGroup bannerContainer = activity.findViewById(R.id.banner_container);
        AdManager.getInstance().showBanner(bannerContainer, "app_banner");
        totalBytes = storageManager.getTotalStorage();
        freeBytes = storageManager.getUsableStorage();

        MediaHelper.MediaTotals photoTotals = storageManager.getMediaTotals(activity,
                MediaConstants.imagesUri,
                1);
        MediaHelper.MediaTotals audioTotals = storageManager.getMediaTotals(activity,
                MediaConstants.audioUri,
                2);
        MediaHelper.MediaTotals videoTotals = storageManager.getMediaTotals(activity,
                MediaConstants.videoUri,
                3);
        MediaHelper.MediaTotals fileTotals = storageManager.getMediaTotals(activity,
                MediaConstants.filesUri,
                4);

        photoBytes = photoTotals.totalSize;
        audioBytes = audioTotals.totalSize;
        videoBytes = videoTotals.totalSize;
        apkBytes = fileTotals.totalSize;
        String totalSize = SizeFormat.formatSize(totalBytes);
        String freeSize = SizeFormat.formatSize(freeBytes);

        totalText.setText(totalSize);
        freeText.setText(freeSize);
        EventTracker.getInstance().logEvent(activity, "storage_size", "size", totalSize);
        EventTracker.getInstance().logEvent(activity, "storage_remain", "size", freeSize);
        photosText.setText(photoTotals.count + activity.getResources().getString(R.string.storage_count_separator) + SizeFormat.formatSize(photoTotals.totalSize));
        audiosText.setText(audioTotals.count + activity.getResources().getString(R.string.storage_count_separator) + SizeFormat.formatSize(audioTotals.totalSize));
        videosText.setText(videoTotals.count + activity.getResources().getString(R.string.storage_count_separator) + SizeFormat.formatSize(videoTotals.totalSize));
        apksText.setText((fileTotals.count + activity.getResources().getString(R.string.storage_count_separator) + SizeFormat.formatSize(fileTotals.totalSize)));
        // Free share of the total, truncated; for example, 12 GB free of 64 GB gives 18.75, which
        // is shown as 18.
        int percentFree = (int) ((float) freeBytes / (float) totalBytes * 100);
        percentText.setText(String.valueOf(percentFree));
        updateChart();

        // Big-file totals only fill their text and do not feed the chart.
        MediaHelper.MediaTotals bigFileTotals = BigFileManager.getInstance().getBigFileStats(activity);
        bigFilesText.setText(bigFileTotals.count + activity.getResources().getString(R.string.storage_count_separator) + SizeFormat.formatSize(bigFileTotals.totalSize));
    }

    /**
     * Safe to call more than once, because the animator is cleared after it is cancelled.
     */
    public void stopIconAnimation() {
        if (iconAnimator != null) {
            iconAnimator.cancel();
            iconAnimator = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.container_photo_sort: {
                Intent intent = new Intent(activity, PhotosSortActivity.class);
                activity.startActivityForResult(intent, 66);
                break;
            }
            case R.id.container_big_file: {
                Intent intent = new Intent(activity, BigFileActivity.class);
                activity.startActivityForResult(intent, 606);
                break;
            }
            case R.id.container_video: {
                Intent intent = new Intent(activity, VideoListActivity.class);
                activity.startActivityForResult(intent, 66);
                break;
            }
            case R.id.container_audio: {
                Intent intent = new Intent(activity, AudioListActivity.class);
                activity.startActivityForResult(intent, 66);
                break;
            }
            case R.id.container_apk: {
                Intent intent = new Intent(activity, ApkListActivity.class);
                activity.startActivityForResult(intent, 66);
                break;
            }
            default:
                break;
        }
    }
}
