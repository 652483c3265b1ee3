/*
 * Drives the app by system properties: it prepares storage, launches the first screen, then takes
 * each click name in turn. Each click looks in a showing dialog or else the current window,
 * settles the looper, and moves on to any activity the click started. Once all clicks are done, it
 * prints the final screen and dialog and renders them into a single bitmap. The current activity
 * is replaced as screens open, and settle() reads the wait property on every call.
 */
package com.cyvarix.clean;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cyvarix.clean.host.HostStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The start command of README, not part of the default test run:
 * {@code mvn -B test -Dtest=StartRunner [-Dstart=<activity class or action>] [-Dfiles=<folder>]
 * [-Dclick=<id>,<id>...] [-Dwait=<seconds>]}. Copies the folder into the emulated external storage,
 * starts the launcher activity (or the one given) as the system would, clicks the views given by id
 * name, or else by the text they show or their description (list rows, cards, menu buttons),
 * following the screens they open, runs posted work, prints the texts on screen (the activity's,
 * then those of a dialog over it; [x] marks a checked box) and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    /**
     * Robolectric's application for this run, used for package lookups, resources and the package
     * name.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        // The home screen's animations repeat forever; frames then run only as the clock moves on.
        ShadowChoreographer.setPaused(true);
        String files = System.getProperty("files", "");
        if (!files.isEmpty()) {
            // Files are copied before startApp(), so start-up finds them already in place.
            copy(new File(files), Environment.getExternalStorageDirectory());
        }
        HostStandIns.startApp();
        String start = System.getProperty("start", "");
        Intent intent;
        // With no start given, the package's own launch intent chooses the first screen.
        if (start.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else if (start.startsWith("android.intent.action.")) {
            intent = new Intent(start);
        } else {
            // A leading dot is relative to the app package, so ".main.MainActivity" becomes
            // "com.cyvarix.clean.main.MainActivity".
            intent = new Intent().setClassName(app, start.startsWith(".") ? app.getPackageName() + start : start);
        }
        Activity activity = launch(intent);
        for (String name : System.getProperty("click", "").split(",")) {
            // Splitting an empty property gives one empty name, and ",," gives empty entries; all
            // of them are skipped.
            if (name.isEmpty()) {
                continue;
            }
            // Looked up again for every click, since the previous click may have opened or closed
            // a dialog; while a dialog shows, only its views are searched.
            Dialog dialog = showingDialog(activity);
            // A name that is not an id gives 0, so find() falls back to shown text or description.
            View view = find(dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView(),
                    app.getResources().getIdentifier(name, "id", app.getPackageName()), name);
            // A list row or card takes clicks on a view around its texts.
            while (view != null && !view.isClickable() && view.getParent() instanceof View) {
                // The climb stops at the first clickable view or at the window root, whose parent
                // is no View; performClick() is still tried on a root that is not clickable.
                view = (View) view.getParent();
            }
            System.out.println("click " + name + (view == null ? ": no such view on screen" : ""));
            if (view != null) {
                view.performClick();
                // Settling first lets posted click handlers run before the started intent is read.
                settle();
                Intent next = shadowOf(activity).getNextStartedActivity();
                // Only intents that resolve inside this app are launched; the earlier activity
                // stays as it was.
                if (next != null && app.getPackageManager().resolveActivity(next, 0) != null) {
                    activity = launch(next);
                } else if (next != null) {
                    System.out.println("opens " + next + ", which nothing here shows");
                }
            }
        }
        // Checked against the last activity, so a dialog left from an earlier screen is ignored.
        Dialog dialog = showingDialog(activity);
        View screen = activity.getWindow().getDecorView();
        System.out.println("screen: " + activity.getClass().getName());
        printTexts(screen);
        // The screen is drawn first, so the dialog can be painted over it.
        Bitmap bitmap = draw(screen, null);
        if (dialog != null) {
            System.out.println("dialog:");
            printTexts(dialog.getWindow().getDecorView());
            bitmap = draw(dialog.getWindow().getDecorView(), bitmap);
        }
        // Relative to the working directory; FileOutputStream needs target/ to exist, which a
        // Maven build creates.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality value is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getAbsolutePath());
    }

    /** The view with the id, or else the first one showing the text (or described by it). */
    private static View find(View root, int id, String text) {
        // The id is tried once over the whole tree; the recursive calls pass 0, so below this
        // point matching is by text only.
        View view = id != 0 ? root.findViewById(id) : null;
        if (view != null) {
            return view;
        }
        // A hidden or gone subtree is skipped as a whole.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A TextView is matched by its text alone, any other view by its content description.
        CharSequence shown = root instanceof TextView ? ((TextView) root).getText() : root.getContentDescription();
        // contentEquals needs an exact, case-sensitive match of the whole text.
        if (shown != null && text.contentEquals(shown)) {
            return root;
        }
        // Depth-first, in child order, so the first match wins.
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), 0, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Activity launch(Intent intent) throws Exception {
        // Resolving handles action intents; an explicit intent that does not resolve still names
        // its class through its component.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        String name = info != null ? info.activityInfo.name : intent.getComponent().getClassName();
        System.out.println("start " + name);
        // setup() takes the activity through create, start, resume and visible; asSubclass throws
        // when the class is not an Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                .setup().get();
        settle();
        return activity;
    }

    /** Runs posted work and lets the clock move on, so that background work and animations end. */
    private void settle() throws InterruptedException {
        // The default of 10 seconds gives 600 steps of 16 ms, that is 9.6 s of looper time and
        // about 3 s of real sleep.
        long seconds = Long.parseLong(System.getProperty("wait", "10"));
        // One frame a step: with frames paused, each step runs one frame of the animations.
        for (int i = 0; i < seconds * 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Real sleep gives background threads time to finish and post their results back.
            Thread.sleep(5);
        }
    }

    /** The dialog showing over the activity, if any. */
    private static Dialog showingDialog(Activity activity) {
        // Only the most recent dialog is considered.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        Context context = dialog.getContext();
        // Dialogs often hold a wrapped context, for example a theme wrapper; unwrapping stops at
        // the activity, which is itself a ContextWrapper.
        while (context instanceof ContextWrapper && context != activity) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // A dialog that belongs to another activity or to the application is not returned.
        return context == activity ? dialog : null;
    }

    private static void printTexts(View view) {
        // Hidden subtrees print nothing, which keeps the output to what is on screen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof CompoundButton) {
            // A CompoundButton is also a TextView; its line is printed even when the label is
            // empty, with trailing spaces cut.
            System.out.println(("  [" + (((CompoundButton) view).isChecked() ? "x" : " ") + "] "
                    + ((TextView) view).getText()).replaceAll("\\s+$", ""));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    /** Draws the window; a dialog goes in the middle of the screen below it, which it dims. */
    private static Bitmap draw(View view, Bitmap below) {
        if (below == null) {
            // createBitmap throws on a zero width or height, so an unlaid view still gets a 1x1
            // bitmap.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                    Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            return bitmap;
        }
        Canvas canvas = new Canvas(below);
        // Black at alpha 0x99, about 60 percent, dims the screen under the dialog.
        canvas.drawColor(0x99000000);
        // Centres the dialog: under a 1080x1920 screen, an 800x600 dialog is drawn at 140, 660.
        canvas.translate((below.getWidth() - view.getWidth()) / 2f, (below.getHeight() - view.getHeight()) / 2f);
        view.draw(canvas);
        return below;
    }

    private static void copy(File from, File to) throws Exception {
        if (from.isDirectory()) {
            to.mkdirs();
            // Recurses through the tree, and mkdirs() creates each folder before its children are
            // copied into it.
            for (File child : from.listFiles()) {
                copy(child, new File(to, child.getName()));
            }
        } else {
            // Files.copy throws if the target already exists.
            Files.copy(from.toPath(), to.toPath());
        }
    }
}
