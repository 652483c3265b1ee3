/*
 * Gives the storage tests a simulated device. put and putApk create files under Robolectric's
 * external storage, install registers a package, and indexed asks the media provider about a path.
 * until, settle, follow, giveBack, row and the dialog helpers move the paused main looper and the
 * activity chain the way the system would. follow and giveBack work as a pair: follow builds the
 * screen another screen started for a result, and giveBack later passes that screen's result code
 * and intent back to the parent.
 */
package com.cyvarix.clean.function.storage;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The device side of the storage tests: files, installed apps, screens, clicks and the clock. */
public class MediaDevice {

    /**
     * Gives the file its byte length through setLength without writing data, so a 12 MiB file
     * needs no copy loop; parent folders are made first, and an existing file is cut or extended
     * to the size.
     */
    public static File put(String path, long size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file;
    }

    /** Copies a test APK (aapt-built, package com.example.&lt;name&gt;) to external storage. */
    public static File putApk(String path, String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        // The APK is read from the test classpath under /apk/; Files.copy without a replace option
        // throws if the target already exists, so each path can be used once per test.
        try (InputStream in = MediaDevice.class.getResourceAsStream("/apk/" + name + ".apk")) {
            Files.copy(in, file.toPath());
        }
        return file;
    }

    /**
     * Registers the package with only a name, a source path and the installed flag; nothing is
     * written at that source path.
     */
    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Whether the media index still holds a row for the file. */
    public static boolean indexed(File file) {
        // Matches the _data column, which holds the absolute path, so the File must carry the same
        // path that was indexed.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Files.getContentUri("external"), null, "_data = ?", new String[]{file.getPath()}, null);
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    /** Runs posted work and moves the clock until the condition holds (at most 10 s of clock). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of 100 ms, so ten seconds of clock. The short real sleep lets
        // background threads progress between rounds. The loop stops as soon as the condition
        // holds and does not fail when it never does, so callers assert afterwards.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // A last idle runs work that is already due without moving the clock, such as posts made
        // by the thread that just satisfied the condition.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Rounds up to whole 100 ms steps: 500 gives five steps, 150 gives two, 0 gives none.
     */
    public static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    /** Starts the screen that the given one started for a result, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) throws Exception {
        // Consumes the next intent started for a result; its component's class is loaded by name,
        // so only explicit intents can be followed.
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("no screen started", next);
        Class<?> type = Class.forName(next.intent.getComponent().getClassName());
        T activity = (T) Robolectric.buildActivity(type.asSubclass(Activity.class), next.intent).setup().get();
        // Half a second of clock runs what the new screen posts while starting, before the test
        // inspects it.
        settle(500);
        return activity;
    }

    /** Hands the child's result to the screen that started it, as finishing the child would. */
    public static void giveBack(Activity parent, Activity child) {
        ShadowActivity shadow = shadowOf(child);
        // The child's own intent serves as the request intent, which matches because follow built
        // the child from the intent its parent started.
        shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The row at the position, once it is laid out. */
    public static View row(RecyclerView list, int position) throws InterruptedException {
        // A recycler binds rows only after layout, so until keeps idling until the holder exists;
        // the assert below fails if ten seconds of clock pass without it.
        until(() -> list.findViewHolderForAdapterPosition(position) != null);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog was shown or the latest one was dismissed, so dialogText and
        // clickInDialog throw rather than act on a closed dialog.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public static String dialogText(int id) {
        return text(dialog().getWindow().getDecorView(), id);
    }

    /** Clicks a view of the showing dialog. */
    public static void clickInDialog(int id) {
        dialog().findViewById(id).performClick();
        // Idling runs the work the click posts before the caller makes its assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
