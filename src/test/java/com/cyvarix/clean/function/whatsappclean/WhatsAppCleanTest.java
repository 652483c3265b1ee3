/*
 * Writes files under WhatsApp/Media on external storage and checks the WhatsApp clean screens.
 * Each category row opens a list whose first page shows files from the Sent subfolder and whose
 * second shows files at the category folder's top, newest first. Dot files and other subfolders
 * appear on neither page. Ticking a file and deleting it removes the file, its media index row and
 * its list entry. open clicks a row, builds the started list screen and returns each fragment's
 * view in order; names reads the names of the rows currently laid out.
 */
package com.cyvarix.clean.function.whatsappclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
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
public class WhatsAppCleanTest {

    private static final String MEDIA = "WhatsApp/Media/";

    /**
     * The file's own path is written as its content so that no file is empty. The modified time is
     * set after the write, because writing would move it.
     */
    private static File file(String path, long time) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), MEDIA + path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(path.getBytes());
        }
        file.setLastModified(time);
        return file;
    }

    /** Opens the category row with the given id; the pages are the Sent and Received lists. */
    private static List<View> open(Activity categories, int row) {
        // Clicks the row and builds the list screen from the intent it started; settle then gives
        // both pages a second of clock to load.
        categories.findViewById(row).performClick();
        WhatsAppFileListActivity files = Robolectric.buildActivity(WhatsAppFileListActivity.class,
                shadowOf(categories).getNextStartedActivity()).setup().get();
        settle();
        List<View> pages = new ArrayList<>();
        for (Fragment fragment : files.getSupportFragmentManager().getFragments()) {
            pages.add(fragment.getView());
        }
        return pages;
    }

    /**
     * Ten steps of 100 ms, one second of clock on the paused main looper.
     */
    private static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Reads only attached child views, so rows not laid out are missed; the result is
     * List.toString, e.g. "[IMG-2.jpg, IMG-1.jpg]".
     */
    private static String names(View page) {
        RecyclerView list = page.findViewById(R.id.whatsapp_file_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.text_view_name)).getText().toString());
        }
        return names.toString();
    }

    /**
     * HostStandIns.startApp runs before each category screen is built.
     */
    private static Activity start() {
        HostStandIns.startApp();
        return Robolectric.buildActivity(WhatsAppListActivity.class).setup().get();
    }

    @Test
    public void imagesRowListsSentAndReceivedImagesAndDeletesTheTickedOnes() throws Exception {
        // newer is 600,000 ms, ten minutes, later than older, so it must list first on the
        // received page.
        File older = file("WhatsApp Images/IMG-1.jpg", 1700000000000L);
        File newer = file("WhatsApp Images/IMG-2.jpg", 1700000600000L);
        File sent = file("WhatsApp Images/Sent/IMG-3.jpg", 1700000000000L);
        // The .nomedia file in Sent and the photo in Private must appear on neither page.
        file("WhatsApp Images/Sent/.nomedia", 1700000000000L);
        file("WhatsApp Images/Private/IMG-4.jpg", 1700000000000L);
        List<View> pages = open(start(), R.id.layout_images);

        assertEquals("[IMG-3.jpg]", names(pages.get(0)));
        assertEquals("[IMG-2.jpg, IMG-1.jpg]", names(pages.get(1)));
        ((RecyclerView) pages.get(1).findViewById(R.id.whatsapp_file_list)).getChildAt(1).performClick();
        pages.get(1).findViewById(R.id.whatsapp_delete).performClick();
        settle();

        assertFalse(older.exists());
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Files.getContentUri("external"), null, "_data = ?", new String[]{older.getPath()}, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
        assertTrue(newer.exists() && sent.exists());
        // The deleted row leaves the list, so only IMG-2.jpg remains.
        assertEquals("[IMG-2.jpg]", names(pages.get(1)));
    }

    @Test
    public void eachCategoryListsItsOwnFolderAndStickersAndGifsListNothing() throws Exception {
        // Each entry is folder/prefix: split at the first slash, e.g. VID-in.dat goes in WhatsApp
        // Video and VID-out.dat in its Sent folder.
        String[] folders = {"WhatsApp Video/VID", "WhatsApp Audio/AUD", "WhatsApp Documents/DOC"};
        for (String folder : folders) {
            String dir = folder.substring(0, folder.indexOf('/'));
            String name = folder.substring(folder.indexOf('/') + 1);
            file(dir + "/" + name + "-in.dat", 1700000000000L);
            file(dir + "/Sent/" + name + "-out.dat", 1700000000000L);
        }
        // An image exists so that the empty stickers and GIFs lists come with other media present.
        file("WhatsApp Images/IMG-1.jpg", 1700000000000L);
        Activity categories = start();
        int[] rows = {R.id.layout_videos, R.id.layout_audio, R.id.layout_documents, R.id.layout_stickers,
                R.id.layout_gifs};
        String[] expected = {"VID", "AUD", "DOC"};
        for (int i = 0; i < rows.length; i++) {
            List<View> pages = open(categories, rows[i]);
            // Indexes 3 and 4, stickers and GIFs, have no expected name and must show "[]" on both
            // pages.
            String name = i < expected.length ? expected[i] : null;
            assertEquals(name == null ? "[]" : "[" + name + "-out.dat]", names(pages.get(0)));
            assertEquals(name == null ? "[]" : "[" + name + "-in.dat]", names(pages.get(1)));
        }
    }
}
