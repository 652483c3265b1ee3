/*
 * Exercises the big-file finder end to end on files written to emulated storage through
 * MediaDevice helpers, entering from the storage screen or the home feature list. Each test waits
 * for the scan to reveal either the list or the empty result, then reads rows, taps them and the
 * delete button, and confirms through dialogs. The cases cover the 10 MiB threshold and the
 * grouping of two or more qualifying files under a folder row. They also cover largest-first
 * order, the open and delete paths, the folder screen's result flowing back to the list, and the
 * remembered choice to skip the delete caution.
 */
package com.cyvarix.clean.function.bigfile;

import static com.cyvarix.clean.function.storage.MediaDevice.clickInDialog;
import static com.cyvarix.clean.function.storage.MediaDevice.dialog;
import static com.cyvarix.clean.function.storage.MediaDevice.dialogText;
import static com.cyvarix.clean.function.storage.MediaDevice.follow;
import static com.cyvarix.clean.function.storage.MediaDevice.giveBack;
import static com.cyvarix.clean.function.storage.MediaDevice.indexed;
import static com.cyvarix.clean.function.storage.MediaDevice.put;
import static com.cyvarix.clean.function.storage.MediaDevice.row;
import static com.cyvarix.clean.function.storage.MediaDevice.text;
import static com.cyvarix.clean.function.storage.MediaDevice.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyvarix.clean.R;
import com.cyvarix.clean.function.storage.MediaDevice;
import com.cyvarix.clean.function.storage.StorageActivity;
import com.cyvarix.clean.host.HostStandIns;
import com.cyvarix.clean.main.MainActivity;
import com.cyvarix.core.prefs.SettingsPrefs;
import com.cyvarix.core.prefs.SizeFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BigFileJobsTest {

    @Before
    public void setUp() {
        // A paused choreographer keeps the scan animation from finishing on its own; the until and
        // settle helpers advance it.
        ShadowChoreographer.setPaused(true);
    }

    /** Waits out the scan animation until the list (or the empty result) slides in. */
    private static RecyclerView listOf(Activity bigFiles) throws Exception {
        // Either view counts as done, so the returned list may be empty when the result view is
        // the one that appeared.
        until(() -> bigFiles.findViewById(R.id.rl_big_file_list).getVisibility() == View.VISIBLE
                || bigFiles.findViewById(R.id.nsv_big_file_result).getVisibility() == View.VISIBLE);
        return bigFiles.findViewById(R.id.rv_big_files);
    }

    private static void check(View row) {
        // Clicking the row's check box selects it; clicking the row itself opens the detail dialog
        // instead.
        row.findViewById(R.id.cb_big_file).performClick();
    }

    @Test
    public void bigFileFromStorageOpensAndIsDeleted() throws Exception {
        // 12L << 20 is 12 MiB (12582912 bytes), which the screen formats as 12.0MB.
        File big = put("Download/big.bin", 12L << 20);
        // At 1000 bytes, this file stays below the threshold and must not be counted.
        put("Download/small.bin", 1000);
        // The viewer package and an ACTION_VIEW filter for any MIME type let the open button
        // resolve to an activity.
        MediaDevice.install("com.example.viewer");
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.ViewActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter anyFile = new IntentFilter(Intent.ACTION_VIEW);
        anyFile.addDataType("*/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, anyFile);
        HostStandIns.startApp();
        StorageActivity storage = Robolectric.buildActivity(StorageActivity.class).setup().get();
        storage.findViewById(R.id.container_big_file).performClick();
        BigFileActivity bigFiles = follow(storage);

        RecyclerView list = listOf(bigFiles);
        // The adapter reports two items while the total count reads "1 ", so only the single big
        // file is counted.
        assertEquals(2, list.getAdapter().getItemCount());
        View row = row(list, 0);
        assertEquals("big", text(row, R.id.tv_big_file_name));
        assertEquals(big.getPath(), text(row, R.id.tv_big_file_path));
        assertEquals("12.0MB", text(row, R.id.tv_big_file_size));
        assertEquals("12.0", text(bigFiles, R.id.tv_big_file_total_size));
        assertEquals("MB", text(bigFiles, R.id.tv_big_file_total_unit));
        // The count text carries a trailing space, which the assertion must match exactly.
        assertEquals("1 ", text(bigFiles, R.id.tv_big_file_total_count));

        bigFiles.findViewById(R.id.btn_big_file_delete).performClick();
        // With nothing checked, the delete button shows no dialog at all.
        assertNull(dialog());
        row.performClick();
        assertEquals(big.getPath(), dialogText(R.id.tv_path));
        clickInDialog(R.id.btn_open);
        Intent opened = shadowOf(bigFiles).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The open request hands the viewer a file: URI of the big file's path.
        assertEquals(Uri.fromFile(big), opened.getData());

        check(row);
        assertEquals(View.VISIBLE, bigFiles.findViewById(R.id.ll_big_file_selection_bar).getVisibility());
        assertEquals("1 ", text(bigFiles, R.id.tv_big_file_selected_count));
        bigFiles.findViewById(R.id.btn_big_file_delete).performClick();
        clickInDialog(R.id.btn_delete);
        // The delete runs until the result view slides in, so the file checks below must come
        // after this wait.
        until(() -> bigFiles.findViewById(R.id.nsv_big_file_result).getVisibility() == View.VISIBLE);

        assertFalse(big.exists());
        // The file must be gone from disk and also from the media index.
        assertFalse(indexed(big));
        assertEquals(bigFiles.getString(R.string.big_file_freed) + " 12.0MB",
                text(bigFiles, R.id.tv_big_file_freed));
        giveBack(storage, bigFiles);
        // After returning, the storage screen's big-file line shows a count of 0 and a formatted
        // zero size.
        assertEquals("0" + storage.getString(R.string.storage_count_separator) + SizeFormat.formatSize(0),
                text(storage, R.id.tv_big_files));
    }

    @Test
    public void deletingTheLastFilesInTheFolderScreenEmptiesTheList() throws Exception {
        File big = put("Download/big.bin", 12L << 20);
        File big2 = put("Download/big2.bin", 15L << 20);
        HostStandIns.startApp();
        StorageActivity storage = Robolectric.buildActivity(StorageActivity.class).setup().get();
        storage.findViewById(R.id.container_big_file).performClick();
        BigFileActivity bigFiles = follow(storage);
        RecyclerView list = listOf(bigFiles);
        // Two qualifying files in one folder are shown as a single row named after the folder.
        assertEquals("Download", text(row(list, 0), R.id.tv_big_file_name));

        row(list, 0).performClick();
        BigFileFolderActivity folder = follow(bigFiles);
        RecyclerView files = folder.findViewById(R.id.rv_big_files);
        check(row(files, 0));
        check(row(files, 1));
        folder.findViewById(R.id.btn_big_file_delete).performClick();
        clickInDialog(R.id.btn_delete);
        // Both deletions are checked right after the confirm click with no wait, so the folder
        // screen deletes before returning control.
        assertFalse(big.exists());
        assertFalse(big2.exists());

        giveBack(bigFiles, folder);
        MediaDevice.settle(600);
        // Once both files are gone, one adapter item remains and the total count reads "0 ".
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("0 ", text(bigFiles, R.id.tv_big_file_total_count));
    }

    @Test
    public void filesOverTenMiBGroupByFolderLargestFirst() throws Exception {
        File big = put("Download/big.bin", 12L << 20);
        File big2 = put("Download/big2.bin", 15L << 20);
        File big3 = put("Download/big3.bin", 11L << 20);
        File film = put("Movies/film.mp4", 20L << 20);
        // Exactly 10 MiB is left out while one byte more is listed, so the threshold is strictly
        // greater than 10 MiB.
        put("Backup/exact.bin", 10L << 20);
        File over = put("Backup/over.bin", (10L << 20) + 1);
        HostStandIns.startApp();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        RecyclerView features = home.findViewById(R.id.rcy_feature_list);
        // Scrolling to position 4 and settling lays out that feature row before it is clicked.
        features.scrollToPosition(4);
        MediaDevice.settle(500);
        row(features, 4).performClick();
        BigFileActivity bigFiles = follow(home);

        RecyclerView list = listOf(bigFiles);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Download", text(row(list, 0), R.id.tv_big_file_name));
        // 12 + 15 + 11 MiB gives 38 MiB, which puts the Download folder ahead of the 20 MiB film.
        assertEquals("38.0MB", text(row(list, 0), R.id.tv_big_file_size));
        assertEquals("film", text(row(list, 1), R.id.tv_big_file_name));
        // Backup holds one qualifying file, so it is listed as that file and not as a folder.
        assertEquals("over", text(row(list, 2), R.id.tv_big_file_name));
        // The total count is the three top-level entries, not the five files inside them.
        assertEquals("3 ", text(bigFiles, R.id.tv_big_file_total_count));

        row(list, 0).performClick();
        BigFileFolderActivity folder = follow(bigFiles);
        RecyclerView files = folder.findViewById(R.id.rv_big_files);
        // Inside the folder, files sort largest first: 15, 12, then 11 MiB.
        assertEquals("big2", text(row(files, 0), R.id.tv_big_file_name));
        assertEquals("big", text(row(files, 1), R.id.tv_big_file_name));
        assertEquals("big3", text(row(files, 2), R.id.tv_big_file_name));
        check(row(files, 0));
        folder.findViewById(R.id.btn_big_file_delete).performClick();
        // Ticking the dialog's check box stores do_not_show_big_file_delete_caution, which is
        // asserted below.
        dialog().findViewById(R.id.checkbox).performClick();
        clickInDialog(R.id.btn_delete);
        assertFalse(big2.exists());
        assertTrue(SettingsPrefs.getInstance().getBoolean("do_not_show_big_file_delete_caution", false));
        // RESULT_OK is what tells the big-file list to refresh when the folder screen closes.
        assertEquals(Activity.RESULT_OK, shadowOf(folder).getResultCode());

        giveBack(bigFiles, folder);
        MediaDevice.settle(600);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Download", text(row(list, 0), R.id.tv_big_file_name));
        // With big2 gone, the folder shrinks to 12 + 11 = 23 MiB.
        assertEquals("23.0MB", text(row(list, 0), R.id.tv_big_file_size));
        check(row(list, 0));
        // No dialog is confirmed here, because the stored preference skips the caution and the
        // delete starts directly.
        bigFiles.findViewById(R.id.btn_big_file_delete).performClick();
        until(() -> bigFiles.findViewById(R.id.nsv_big_file_result).getVisibility() == View.VISIBLE);
        assertFalse(big.exists());
        assertFalse(big3.exists());
        assertTrue(film.exists());
        assertTrue(over.exists());
        // Only the two remaining Download files are freed (23.0MB); the film and the Backup file
        // survive.
        assertEquals(bigFiles.getString(R.string.big_file_freed) + " 23.0MB",
                text(bigFiles, R.id.tv_big_file_freed));
    }
}
