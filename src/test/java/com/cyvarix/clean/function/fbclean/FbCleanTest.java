/*
 * Drives the photo-cleaning gallery end to end under Robolectric. It writes dated image files into
 * emulated external storage, opens the gallery from the list screen's fourth row, and checks the
 * month grouping, the day grouping and deletion. The helpers read only what is laid out: page
 * finds a fragment's view, groups renders each date row as its title plus its count of image rows,
 * and cell reaches one view inside one image row by child positions. settle must follow each step
 * that loads or deletes, since the lists fill only once the main looper's clock is advanced.
 */
package com.cyvarix.clean.function.fbclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvarix.clean.R;
import com.cyvarix.clean.host.HostStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FbCleanTest {

    private static final long DEC_15 = 1702641600000L;   // 2023-12-15 12:00 UTC
    /**
     * Five days (432,000,000 ms) before DEC_15, and NOV_15 is thirty days before it, so the camera
     * photos fall into two months and three days.
     */
    private static final long DEC_10 = 1702209600000L;
    private static final long NOV_15 = 1700049600000L;

    /**
     * Creates missing folders, writes the path as content so the file is non-empty, then sets the
     * modification time the gallery groups by; the time is set after the write because writing
     * would overwrite it.
     */
    private static File file(String path, long time) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(path.getBytes());
        }
        file.setLastModified(time);
        return file;
    }

    /**
     * Advances the main looper's clock by one second in ten 100 ms steps, so queued and delayed
     * work, including results posted by background loads, runs before the next assertion.
     */
    private static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static View page(FragmentActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        // No fragment of that type is attached, so the gallery's pages are not as the test
        // expects.
        throw new AssertionError(type);
    }

    /** The titles of the date rows, and for each the number of rows of up to four images. */
    private static List<String> groups(RecyclerView list) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.fb_clean_gallery_date_row_title);
            // Children without a date title are skipped, and only children currently laid out are
            // seen, so a group scrolled off screen would be missing from the result.
            if (title != null) {
                RecyclerView images = row.findViewById(R.id.fb_clean_gallery_date_row_content_list);
                result.add(title.getText() + " x" + images.getAdapter().getItemCount());
            }
        }
        return result;
    }

    private static View cell(RecyclerView list, int group, int row, int id) {
        // Both indexes are child positions among laid-out views, not adapter positions, so they
        // hold only while every group and row fits on screen.
        RecyclerView images = list.getChildAt(group).findViewById(R.id.fb_clean_gallery_date_row_content_list);
        return images.getChildAt(row).findViewById(id);
    }

    private static int mediaRows(File file) {
        // Selects MediaStore image rows whose _data column equals the file's path; zero means the
        // entry was removed along with the file.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data = ?", new String[]{file.getPath()}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void galleryRowListsCameraPhotosByMonthAndByDayAndDeletesTheTickedOne() throws Exception {
        File newest = file("DCIM/Camera/p5.jpg", DEC_15 + 120_000);
        file("DCIM/Camera/p4.jpg", DEC_15 + 60_000);
        file("DCIM/Camera/p3.jpg", DEC_15);
        file("DCIM/Camera/p2.jpg", DEC_10);
        file("DCIM/Camera/p1.jpg", DEC_10 - 60_000);
        File november = file("DCIM/Camera/n1.jpg", NOV_15);
        // Lies outside the camera folder, and neither grouping counts it, as the expected lists
        // show.
        file("Pictures/other.jpg", DEC_15);
        HostStandIns.startApp();
        Activity list = Robolectric.buildActivity(FbCleanListActivity.class).setup().get();
        list.findViewById(R.id.fb_clean_row4).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        FbGalleryActivity gallery = Robolectric.buildActivity(FbGalleryActivity.class, next).setup().get();
        settle();

        RecyclerView months = page(gallery, FbGalleryFolderFragment.class)
                .findViewById(R.id.fb_clean_gallery_date_recycler_view);
        List<String> expected = new ArrayList<>();
        // Five photos in the newer month fill one row of four and a second row of one, hence x2.
        expected.add("2023-12 x2");
        expected.add("2023-11 x1");
        assertEquals(expected, groups(months));
        // The second row holds only the fifth photo, so its first slot shows and its second is
        // hidden.
        assertEquals(View.VISIBLE, cell(months, 0, 1, R.id.fb_clean_file_1).getVisibility());
        assertEquals(View.INVISIBLE, cell(months, 0, 1, R.id.fb_clean_file_2).getVisibility());
        // The older month's only photo opens in an external viewer as a file Uri with an image
        // MIME type.
        cell(months, 1, 0, R.id.fb_clean_file_1).performClick();
        Intent view = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(november), view.getData());
        assertEquals("image/*", view.getType());

        View days = page(gallery, FbGalleryDateFragment.class);
        RecyclerView dayList = days.findViewById(R.id.fb_gallery_date_list);
        expected.clear();
        // The three, two and one photos of each day each fit in one row; the photo one minute
        // before DEC_10 still joins that day.
        expected.add("2023-12-15 x1");
        expected.add("2023-12-10 x1");
        expected.add("2023-11-15 x1");
        assertEquals(expected, groups(dayList));
        // The first slot of the first day holds the newest photo, as the assertions after the
        // delete confirm.
        cell(dayList, 0, 0, R.id.fb_clean_item_checkbox_1).performClick();
        days.findViewById(R.id.fb_gallery_delete).performClick();
        settle();

        assertFalse(newest.exists());
        // Deleting also removes the photo's MediaStore entry, not only the file.
        assertEquals(0, mediaRows(newest));
        assertTrue(november.exists());
        RecyclerView images = dayList.getChildAt(0).findViewById(R.id.fb_clean_gallery_date_row_content_list);
        // The refreshed day now holds two photos, so the third slot of its row is hidden.
        assertEquals(View.INVISIBLE, images.getChildAt(0).findViewById(R.id.fb_clean_file_3).getVisibility());
    }
}
