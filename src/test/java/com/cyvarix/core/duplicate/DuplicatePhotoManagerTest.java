/*
 * Checks how DuplicatePhotoManager groups photos in DCIM/Camera. photo draws a 100x100 PNG there
 * and dates it. The app start, or a fresh init, starts a scan, awaitScan waits for it to finish,
 * and groups reads the saved groups back as lists of file names. Expected and found groups are
 * compared as sorted strings, so the order of the groups does not matter but the order inside each
 * group, best first, does. The later tests call DuplicatePhotoDatabase.init and then
 * DuplicatePhotoManager.init to act as the next start of the app.
 */
package com.cyvarix.core.duplicate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.cyvarix.clean.TestTheApplication;
import com.cyvarix.clean.host.HostStandIns;
import com.cyvarix.clean.host.MediaStoreProvider;
import com.cyvarix.core.db.DuplicatePhotoDatabase;
import com.cyvarix.core.photo.PhotoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Native graphics mode runs the real graphics code for Bitmap drawing and PNG compression, so the
 * written files hold the drawn pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DuplicatePhotoManagerTest {

    static final long HOUR = 3600_000L;

    /**
     * A 100x100 photo in DCIM/Camera taken at the given time: a board of red and c2 squares of the
     * given size (smaller squares: more edges, a sharper photo), or with square 0 red with its
     * first `part` percent of rows in c2.
     */
    public static File photo(String name, int square, int part, int c2, long taken) throws Exception {
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 100; x++) {
                // Example: with square 25, the pixel at x 30, y 10 lies in squares 1 and 0, an odd
                // sum, so it takes c2. With square 0 and part 5, rows 0 to 4, 5 of the 100 rows,
                // take c2.
                boolean second = square > 0 ? (x / square + y / square) % 2 == 1 : y < part;
                b.setPixel(x, y, second ? c2 : 0xFFFF0000);
            }
        }
        File f = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the colours stay exact, and the quality of 100 has no effect for
            // PNG.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The taking time reaches the file only as its modified time.
        f.setLastModified(taken);
        return f;
    }

    /** Waits for the scan that the app's start-up (or a later init) started. */
    public static void awaitScan() throws InterruptedException {
        // Polls up to 400 times at 50 ms, about 20 seconds, reading scanState directly until it
        // reaches 2.
        for (int i = 0; i < 400 && DuplicatePhotoManager.getInstance().scanState != 2; i++) {
            Thread.sleep(50);
        }
        // Runs what the scan posted to the main looper before the groups are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, DuplicatePhotoManager.getInstance().scanState);
    }

    /** The groups in the database as lists of file names, each best first. */
    private static TreeSet<String> groups() {
        TreeSet<String> result = new TreeSet<>();
        // The list string keeps each group's own order, and the TreeSet only orders whole groups
        // against each other.
        for (List<PhotoBean> group : DuplicatePhotoManager.getInstance().loadGroups().values()) {
            List<String> names = new ArrayList<>();
            for (PhotoBean photo : group) {
                names.add(new File(photo.getPath()).getName());
            }
            result.add(names.toString());
        }
        return result;
    }

    @Test
    public void scanGroupsSimilarPhotosTakenWithinFiveMinutesSharpestFirst() throws Exception {
        // Ten hours back, so every photo, the last at t plus four hours and a minute, lies in the
        // past.
        long t = System.currentTimeMillis() - 10 * HOUR;
        // a run of three boards of the same colours, taken a minute apart, least sharp first
        photo("b25.png", 25, 0, 0xFF0000FF, t);
        // Expected order b4, b10, b25: smaller squares give more edges, so the sharpest photo
        // comes first.
        photo("b4.png", 4, 0, 0xFF0000FF, t + 60_000);
        photo("b10.png", 10, 0, 0xFF0000FF, t + 120_000);
        // the same photo twice, just under and just over five minutes apart
        photo("in1.png", 5, 0, 0xFF00FF00, t + HOUR);
        // 290 seconds is inside the five-minute window and out2's 310 seconds is outside it, so
        // out1 and out2 form no group.
        photo("in2.png", 5, 0, 0xFF00FF00, t + HOUR + 290_000);
        photo("out1.png", 5, 0, 0xFFFFFF00, t + 2 * HOUR);
        photo("out2.png", 5, 0, 0xFFFFFF00, t + 2 * HOUR + 310_000);
        // colour histograms 98.3% and 96.6% alike (the threshold is 97.5%)
        photo("red.png", 0, 0, 0, t + 3 * HOUR);
        photo("red5.png", 0, 5, 0xFF0000FF, t + 3 * HOUR + 60_000);
        photo("red10.png", 0, 10, 0xFF0000FF, t + 4 * HOUR);
        photo("red0.png", 0, 0, 0, t + 4 * HOUR + 60_000);

        HostStandIns.startApp();
        awaitScan();

        TreeSet<String> expected = new TreeSet<>();
        expected.add("[b4.png, b10.png, b25.png]");
        expected.add("[in1.png, in2.png]");
        expected.add("[red5.png, red.png]");
        assertEquals(expected, groups());
    }

    @Test
    public void laterScanKeepsFoundGroupsAndAddsOnlyNewPhotosAsNewGroups() throws Exception {
        long now = System.currentTimeMillis();
        photo("old1.png", 25, 0, 0xFF0000FF, now - HOUR);
        photo("old2.png", 4, 0, 0xFF0000FF, now - HOUR + 60_000);
        HostStandIns.startApp();
        awaitScan();

        // Next start of the app: photos taken since the last scan, one like the old ones.
        photo("new1.png", 25, 0, 0xFF00FF00, now + HOUR);
        photo("new2.png", 4, 0, 0xFF00FF00, now + HOUR + 60_000);
        photo("new3.png", 4, 0, 0xFF0000FF, now + HOUR + 120_000);
        // The database is initialised before the manager, and the manager's init starts the new
        // scan.
        DuplicatePhotoDatabase.init(RuntimeEnvironment.getApplication());
        DuplicatePhotoManager.init(RuntimeEnvironment.getApplication());
        awaitScan();

        TreeSet<String> expected = new TreeSet<>();
        expected.add("[old2.png, old1.png]");
        expected.add("[new2.png, new1.png]");
        assertEquals(expected, groups());
    }

    @Test
    public void photosAStartCouldNotReadAreScannedAtTheNextStart() throws Exception {
        long now = System.currentTimeMillis();
        photo("old1.png", 25, 0, 0xFF0000FF, now - HOUR);
        photo("old2.png", 4, 0, 0xFF0000FF, now - HOUR + 60_000);
        // first start: the media index refuses the query, as before the storage permission is granted
        Robolectric.setupContentProvider(DeniedMedia.class, "media");
        ((TestTheApplication) RuntimeEnvironment.getApplication()).startUp();
        // The failed query must still bring scanState to 2, or awaitScan fails the test.
        awaitScan();

        // next start, with the permission granted
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        DuplicatePhotoDatabase.init(RuntimeEnvironment.getApplication());
        DuplicatePhotoManager.init(RuntimeEnvironment.getApplication());
        awaitScan();

        // The old pair appears only if the second scan still reads the photos that the denied
        // first start could not.
        TreeSet<String> expected = new TreeSet<>();
        expected.add("[old2.png, old1.png]");
        assertEquals(expected, groups());
    }

    /** The media index of a device where the app has no storage permission yet. */
    public static class DeniedMedia extends MediaStoreProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            throw new SecurityException("Permission Denial: reading MediaProvider requires READ_EXTERNAL_STORAGE");
        }
    }
}
