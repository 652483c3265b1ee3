/*
 * Drives the app-reset flow under Robolectric. Apps are registered with sizes, the reset screen is
 * opened and laid out, a row is confirmed, and the tests check the App-info intent, then the tips
 * activity and floating-button service that follow 1.5 s of looper time. The helpers share the
 * application's queues of started activities and services. started() drains those queues, so tests
 * call it to discard earlier starts before idling up to the tips delay. The last test runs the
 * floating-button service on its own against the shadow window manager.
 */
package com.cyvarix.clean.function.clean.reset;

import static com.cyvarix.clean.function.clean.JunkCleanTest.addApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyvarix.clean.R;
import com.cyvarix.clean.function.card.CardManager;
import com.cyvarix.clean.function.clean.reset.tips.AppResetTipsActivity;
import com.cyvarix.clean.function.clean.reset.tips.FloatView;
import com.cyvarix.clean.function.clean.reset.tips.TipsFloatService;
import com.cyvarix.clean.host.HostStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * App reset: the list of user apps by size, the App-info screen a row's confirm opens, and the
 * tips (screen and floating button) shown while it is open.
 */
@RunWith(RobolectricTestRunner.class)
public class AppResetTest {

    /**
     * Multiplier for the byte sizes passed to addApp.
     */
    private static final int KB = 1024;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Four packages are registered, but the tests expect only the two example apps and the app's
     * own row in the list: neither the third package nor the FLAG_SYSTEM package shows. The
     * expected row sizes match the sum of the three size arguments: Big is 1024+2048+300 = 3372
     * KB, shown as 3.3MB, and Small is 512+512 = 1024 KB, shown as 1.0MB.
     */
    private void installApps() {
        addApp("com.example.big", "Big", 1024 * KB, 2048 * KB, 300 * KB, 0);
        addApp("com.example.small", "Small", 512 * KB, 512 * KB, 0, 0);
        addApp("com.whatsapp", "WhatsApp", 0, 9000 * KB, 0, 0);
        addApp("com.android.system", "System", 0, 9000 * KB, 0, ApplicationInfo.FLAG_SYSTEM);
        HostStandIns.startApp();
    }

    /** "name size" of each app row, top to bottom. */
    private static List<String> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Without an explicit measure and layout the RecyclerView has no child views to read; an
        // exact 1080x8000 box is tall enough to bind every row at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.name_view);
            // Children without a name view are skipped, so only app rows are reported.
            if (name != null) {
                rows.add(name.getText() + " " + ((TextView) list.getChildAt(i).findViewById(R.id.size_view)).getText());
            }
        }
        return rows;
    }

    /** Class names of the activities (or services) started since the last call. */
    private static List<String> started(boolean services) {
        List<String> names = new ArrayList<>();
        Intent intent;
        // Each poll removes the intent from its queue, so a call also clears what it reports;
        // tests call it once to empty the queues before waiting for new starts.
        while ((intent = services ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()
                : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Intents with no explicit component are recorded by their action instead.
            names.add(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
        }
        return names;
    }

    /** Taps the row at index (0 = first app) and confirms; returns the intent it starts. */
    private static ShadowActivity.IntentForResult confirm(Activity activity, int index) {
        // Lays the list out first so getChildAt finds bound rows; index + 1 steps over the list's
        // first child, so index 0 reaches the first app row.
        rows(activity);
        ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(index + 1).performClick();
        // The row click opens a confirmation dialog, and its OK button starts App info for a
        // result.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void cardListsUserAppsLargestFirstAndConfirmOpensAppInfoWithTips() {
        installApps();
        Activity host = Robolectric.setupActivity(Activity.class);
        // Opening the card on a plain host activity records the intent the host would start; the
        // reset screen is then built from that exact intent.
        CardManager.getInstance().openCard(host, 10, 0);
        Activity activity = Robolectric.buildActivity(AppResetActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
        // Idling the main looper lets the posted list loading finish, after which the progress
        // view is expected to be GONE.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        // Largest total first, 3.3MB before 1.0MB, with the app's own row last and -- in place of
        // a size.
        assertEquals(Arrays.asList("Big 3.3MB", "Small 1.0MB", "Cyvarix Clean --"), rows(activity));

        ShadowActivity.IntentForResult started = confirm(activity, 0);
        // The recreate test delivers its result with this same request code, 166.
        assertEquals(166, started.requestCode);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.intent.getAction());
        assertEquals("package:com.example.big", started.intent.getDataString());
        // Drops the App-info start and anything else already queued, so only starts caused by the
        // 1.5 s wait remain.
        started(false);
        started(true);
        // The tips screen and the floating button are both due once 1500 ms of looper time pass
        // while App info is open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(Arrays.asList(AppResetTipsActivity.class.getName()), started(false));
        assertEquals(Arrays.asList(TipsFloatService.class.getName()), started(true));
    }

    @Test
    public void returningFromAppInfoResortsStopsTheButtonAndTipsShowOncePerDay() {
        installApps();
        ActivityController<AppResetActivity> controller = Robolectric.buildActivity(AppResetActivity.class).setup();
        Activity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = confirm(activity, 0).intent;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Stopping the screen stands for leaving it to show App info.
        controller.pause().stop();

        // Shrinking Big to 256 KB before the result arrives makes the re-sort on return visible:
        // Small 1.0MB now outranks Big 256.0KB.
        addApp("com.example.big", "Big", 256 * KB, 0, 0, 0);
        // The result is queued before restart so that onActivityResult runs as it would on a real
        // return.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Small 1.0MB", "Big 256.0KB", "Cyvarix Clean --"), rows(activity));
        // Returning from App info stops the floating-button service that the first confirm
        // started.
        assertEquals(TipsFloatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        assertEquals("package:com.example.small", confirm(activity, 0).intent.getDataString());
        started(false);
        started(true);
        // On a second confirm the same day, the float service starts again but the tips screen
        // does not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(new ArrayList<String>(), started(false));
        assertEquals(Arrays.asList(TipsFloatService.class.getName()), started(true));
    }

    @Test
    public void comingBackFromAppInfoBeforeTheTipsAreDueShowsNoTips() {
        ActivityController<AppResetActivity> controller = openAppInfo();
        // Returning right away, before the 1500 ms have passed, means no tips are expected even
        // after the delay runs out.
        controller.pause().stop().restart().resume();
        started(false);
        started(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        assertEquals(new ArrayList<String>(), started(false));
        assertEquals(new ArrayList<String>(), started(true));
    }

    @Test
    public void aScreenRecreatedWhileAppInfoIsOpenListsTheAppsOnReturn() {
        ActivityController<AppResetActivity> controller = openAppInfo();
        // Recreating replaces the activity instance; the result with request code 166 goes to the
        // new instance, which must still load and list the apps.
        controller.recreate();

        shadowOf(controller.get()).callOnActivityResult(166, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Big 3.3MB", "Small 1.0MB", "Cyvarix Clean --"), rows(controller.get()));
    }

    /** The list of installed apps, with App info opened from its first row. */
    private ActivityController<AppResetActivity> openAppInfo() {
        installApps();
        ActivityController<AppResetActivity> controller = Robolectric.buildActivity(AppResetActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        confirm(controller.get(), 0);
        return controller;
    }

    @Test
    public void floatingButtonOpensTheTipsOnATapButNotAfterADrag() {
        HostStandIns.startApp();
        ServiceController<TipsFloatService> service = Robolectric.buildService(TipsFloatService.class).create();
        WindowManager windowManager = (WindowManager) service.get().getSystemService(Context.WINDOW_SERVICE);
        // The shadow window manager records the views added to it, and the test expects the
        // service's FloatView to be the first one.
        FloatView button = (FloatView) ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().get(0);
        View content = button.getChildAt(0);

        // A plain tap starts the tips screen from the service context, so the intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        content.performClick();
        Intent tips = shadowOf(app).getNextStartedActivity();
        assertEquals(AppResetTipsActivity.class.getName(), tips.getComponent().getClassName());
        assertTrue((tips.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A drag from (10,10) to (50,60) moves the button. The click that follows must not count
        // as a tap, and the window params are then expected at x 0 and y 50.
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 60, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 60, 0));
        content.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, ((WindowManager.LayoutParams) button.getLayoutParams()).x);
        assertEquals(50, ((WindowManager.LayoutParams) button.getLayoutParams()).y);

        // The tips screen built from the tap's intent closes on its OK button.
        Activity screen = Robolectric.buildActivity(AppResetTipsActivity.class, tips).setup().get();
        screen.findViewById(R.id.ok_btn).performClick();
        assertTrue(screen.isFinishing());
        // Hiding and showing the button leaves it attached; only destroying the service removes it
        // from the window manager.
        button.hide();
        button.show();
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().contains(button));
        service.destroy();
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().contains(button));
    }
}
