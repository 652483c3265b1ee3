/*
 * Drives the duplicate-photos screens with native graphics. Test photos are written, the duplicate
 * scan is awaited, and the list and detail screens are opened and clicked through. settle()
 * advances the main looper in 100 ms steps. holdBackgroundWork() routes AsyncTask work to a paused
 * executor, so a test can check state while a delete or scan is pending and then run it with
 * runAll(). Results are read from the on-screen ticks and texts, the files on disk, MediaStore and
 * the duplicate database.
 */
package com.cyvarix.clean.function.duplicatephotos;

import static com.cyvarix.core.duplicate.DuplicatePhotoManagerTest.awaitScan;
import static com.cyvarix.core.duplicate.DuplicatePhotoManagerTest.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvarix.clean.R;
import com.cyvarix.clean.host.HostStandIns;
import com.cyvarix.clean.main.MainActivity;
import com.cyvarix.core.db.DuplicatePhotoDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DuplicatePhotosTest {

    /**
     * In these tests, photos of one colour form a group, and a photo in the other colour joins
     * none.
     */
    private static final int BLUE = 0xFF0000FF;
    private static final int GREEN = 0xFF00FF00;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Base timestamp ten hours ago; the tests space photos from it by a minute (60_000 ms) or an
     * hour (3600_000 ms).
     */
    private final long t = System.currentTimeMillis() - 10 * 3600_000L;

    @Before
    public void setUp() {
        // the scan bar sweeps forever
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Two seconds of looper time in 20 steps of 100 ms, so posts due at different times run one
     * after another.
     */
    private static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Builds, creates, starts and resumes the activity, then settles so its loading has run before
     * the test reads any views.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Group and index pick child views currently laid out in the two RecyclerViews, not adapter
     * positions.
     */
    private static View photoCell(Activity screen, int group, int index) {
        RecyclerView groups = screen.findViewById(R.id.list_duplicate_group);
        return ((RecyclerView) groups.getChildAt(group).findViewById(R.id.list_photos)).getChildAt(index);
    }

    private static boolean ticked(Activity screen, int group, int index) {
        ImageView box = photoCell(screen, group, index).findViewById(R.id.box_check);
        // A photo counts as ticked when its check box drawable was created from box_checked.
        return shadowOf(box.getDrawable()).getCreatedFromResId() == R.drawable.box_checked;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        settle();
    }

    /** From here on the app's background tasks wait until the returned service runs them. */
    private static PausedExecutorService holdBackgroundWork() {
        // Must be called before the click that starts the task, since only tasks submitted after
        // the override wait for runAll().
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        return background;
    }

    /** The list screen once the scan has found one pair, the sharper photo first. */
    private Activity listWithOnePair() throws Exception {
        // Same colour and a minute apart, so the scan pairs them; the photo made with 25 is the
        // one the other tests call blurred and expect ticked.
        photo("a.png", 25, 0, BLUE, t);
        photo("b.png", 4, 0, BLUE, t + 60_000);
        HostStandIns.startApp();
        awaitScan();
        return start(DuplicatePhotosActivity.class, null);
    }

    private int mediaRows(File file) {
        // Counts MediaStore image rows whose _data column equals the file path; 0 means the media
        // entry is gone.
        Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                "_data = ?", new String[]{file.getPath()}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static int databaseRows(File file) {
        // Counts rows for the path in the duplicate table of DuplicatePhotoDatabase.
        Cursor cursor = DuplicatePhotoDatabase.getInstance().getReadableDatabase().query("duplicate", null,
                "path = ?", new String[]{file.getPath()}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void homeRowShowsTheNearIdenticalPairAndDeletesTheLessSharpPhoto() throws Exception {
        File blurred = photo("a.png", 25, 0, BLUE, t);
        File sharp = photo("b.png", 4, 0, BLUE, t + 60_000);
        // c.png has the other colour, so it joins no group and must survive the delete.
        File other = photo("c.png", 10, 0, GREEN, t + 120_000);
        HostStandIns.startApp();
        awaitScan();
        Activity home = start(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ((RecyclerView) home.findViewById(R.id.rcy_feature_list)).getChildAt(3).performClick();
        Activity screen = start(DuplicatePhotosActivity.class, shadowOf(home).getNextStartedActivity());

        RecyclerView groups = screen.findViewById(R.id.list_duplicate_group);
        assertEquals(1, groups.getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) groups.getChildAt(0).findViewById(R.id.list_photos)).getAdapter().getItemCount());
        // keep best: the best photo comes first and stays unticked
        assertFalse(ticked(screen, 0, 0));
        assertTrue(ticked(screen, 0, 1));
        // The count covers only ticked photos, one per pair while the best is kept.
        assertTrue(text(screen, R.id.button_action).startsWith("Delete 1 items"));

        // Held before the delete is confirmed, so the file is still on disk while the progress
        // dialog shows.
        PausedExecutorService background = holdBackgroundWork();
        screen.findViewById(R.id.button_action).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.btn_remove);
        // the photo goes off the main thread while the progress dialog shows
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing() && blurred.exists());
        // Running the held work deletes the file; afterwards the progress dialog is dismissed and
        // its bar stands at 1, the one photo deleted.
        background.runAll();
        settle();
        assertFalse(progress.isShowing());
        assertEquals(1, ((ProgressBar) progress.findViewById(R.id.progress_bar)).getProgress());

        assertFalse(blurred.exists());
        assertEquals(0, mediaRows(blurred));
        assertEquals(0, databaseRows(blurred));
        assertTrue(sharp.exists() && other.exists());
        assertEquals(1, mediaRows(sharp));
        // With one photo left, the pair is no longer a group, so the list is empty.
        assertEquals(0, groups.getAdapter().getItemCount());
        assertEquals("1 Duplicate photos", text(screen, R.id.text_selected_count));
    }

    @Test
    public void detailScreenDeletesTheTickedPhotoMovesOnAndBackHandsTheGroupsBack() throws Exception {
        File blurred = photo("a.png", 25, 0, BLUE, t);
        File sharp = photo("b.png", 4, 0, BLUE, t + 60_000);
        // A green pair an hour later forms the second group.
        photo("g1.png", 25, 0, GREEN, t + 3600_000L);
        photo("g2.png", 4, 0, GREEN, t + 3660_000L);
        HostStandIns.startApp();
        awaitScan();
        DuplicatePhotosActivity screen = start(DuplicatePhotosActivity.class, null);
        RecyclerView groups = screen.findViewById(R.id.list_duplicate_group);
        assertEquals(2, groups.getAdapter().getItemCount());

        // Tapping the second photo of the first group opens the detail screen at 2/2, its position
        // within that group.
        photoCell(screen, 0, 1).findViewById(R.id.view_photo).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        DuplicatePhotosDetailActivity detail = start(DuplicatePhotosDetailActivity.class, intent);
        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        assertEquals("2/2", toolbar.getTitle());

        detail.findViewById(R.id.iv_delete).performClick();
        // Held after the delete button but before its confirm, because the confirm is the click
        // that starts the deletion.
        PausedExecutorService background = holdBackgroundWork();
        click(ShadowDialog.getLatestDialog(), R.id.btn_remove);
        background.runAll();
        settle();
        // After the delete the group keeps one photo, so the title reads 1/1; next then moves to
        // the first photo of the green group, 1/2.
        assertEquals("1/1", toolbar.getTitle());
        assertFalse(blurred.exists());
        assertTrue(sharp.exists());
        detail.findViewById(R.id.iv_next).performClick();
        assertEquals("1/2", toolbar.getTitle());
        // Back hands the changed groups to the list: the blue group, now a single photo, is
        // dropped, and only the green pair with its ticked photo remains.
        detail.onBackPressed();
        settle();

        assertTrue(detail.isFinishing());
        assertEquals(1, groups.getAdapter().getItemCount());
        assertTrue(text(screen, R.id.button_action).startsWith("Delete 1 items"));
    }

    @Test
    public void upOnTheDetailScreenReturnsToTheList() throws Exception {
        Activity screen = listWithOnePair();
        photoCell(screen, 0, 0).findViewById(R.id.view_photo).performClick();
        Activity detail = start(DuplicatePhotosDetailActivity.class, shadowOf(screen).getNextStartedActivity());
        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        assertEquals("1/2", toolbar.getTitle());

        // The toolbar's up button is the ImageButton among its children; clicking it finishes the
        // screen with result code 101.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(detail.isFinishing());
        assertEquals(101, shadowOf(detail).getResultCode());
    }

    @Test
    public void scanStillRunningOnAPhoneWithoutPhotosEndsInTheEmptyState() throws Exception {
        // Held before startApp so the scan waits: the screen opens while the scan is still running
        // and must reach the empty state once it completes with nothing found.
        PausedExecutorService background = holdBackgroundWork();
        HostStandIns.startApp();
        Activity screen = start(DuplicatePhotosActivity.class, null);
        background.runAll();
        settle();
        assertEquals("Scan complete", text(screen, R.id.text_scan_path));
        assertEquals("More cleaners", text(screen, R.id.button_action));
    }

    @Test
    public void selectAllKeepBestAndTheOneQuestionBeforeTickingTheBestPhoto() throws Exception {
        Activity screen = listWithOnePair();
        View best = photoCell(screen, 0, 0).findViewById(R.id.box_check);

        ((RecyclerView) screen.findViewById(R.id.list_duplicate_group)).getChildAt(0)
                .findViewById(R.id.box_select_all).performClick();
        settle();
        assertTrue(ticked(screen, 0, 0) && ticked(screen, 0, 1));
        assertTrue(text(screen, R.id.button_action).startsWith("Delete 2 items"));
        // Unticking the best photo asks nothing, so no dialog has appeared yet in this test.
        best.performClick();
        settle();
        assertTrue(text(screen, R.id.button_action).startsWith("Delete 1 items"));
        assertNull(ShadowDialog.getLatestDialog());

        // ticking the best photo asks once; No leaves it unticked and the totals as they were
        best.performClick();
        click(ShadowDialog.getLatestDialog(), R.id.no);
        assertFalse(ticked(screen, 0, 0));
        assertTrue(text(screen, R.id.button_action).startsWith("Delete 1 items"));
        // Keeps the dialog just shown; ticking the best photo again must show no newer dialog and
        // tick it at once.
        Dialog asked = ShadowDialog.getLatestDialog();
        best.performClick();
        settle();
        assertTrue(ShadowDialog.getLatestDialog() == asked);
        assertTrue(ticked(screen, 0, 0));
        assertTrue(text(screen, R.id.button_action).startsWith("Delete 2 items"));

        CheckBox keepBest = screen.findViewById(R.id.box_keep_best);
        // Turning keep-best off clears every tick and leaves the button without a count; pressing
        // it then shows no new dialog.
        keepBest.performClick();
        settle();
        assertFalse(ticked(screen, 0, 0) || ticked(screen, 0, 1));
        assertEquals("Delete", text(screen, R.id.button_action));
        screen.findViewById(R.id.button_action).performClick();
        assertTrue(ShadowDialog.getLatestDialog() == asked);
        // Turning keep-best back on restores the default selection: the best photo unticked and
        // the other ticked.
        keepBest.performClick();
        settle();
        assertFalse(ticked(screen, 0, 0));
        assertTrue(ticked(screen, 0, 1));
    }
}
