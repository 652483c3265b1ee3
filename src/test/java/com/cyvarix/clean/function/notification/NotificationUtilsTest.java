/*
 * Checks the ongoing toolbar notification posted under id 99. It appears once the app starts, its
 * boost button opens PhoneBoostActivity tagged with the entry "notification", and the settings
 * screen's checkbox cancels and reposts it while saving the switch under
 * is_open_notification_toolbar_toggle. The second test writes the switch off into the settings
 * preferences before start-up and finds nothing posted.
 */
package com.cyvarix.clean.function.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.cyvarix.clean.R;
import com.cyvarix.clean.function.phoneboost.PhoneBoostActivity;
import com.cyvarix.clean.function.setting.SettingActivity;
import com.cyvarix.clean.host.HostStandIns;
import com.cyvarix.core.prefs.SettingsPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theToolbarShowsFromStartUpAndFollowsTheSettingsSwitch() {
        HostStandIns.startApp();
        Notification toolbar = toolbar();
        assertTrue((toolbar.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Inflates the notification's RemoteViews into real views so the button's click and its
        // pending intent can be performed; idling the main looper afterwards lets the launch be
        // recorded.
        View buttons = toolbar.contentView.apply(app, new FrameLayout(app));
        buttons.findViewById(R.id.ll_notify_boost).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent boost = shadowOf(app).getNextStartedActivity();
        assertEquals(PhoneBoostActivity.class.getName(), boost.getComponent().getClassName());
        assertEquals("notification", boost.getStringExtra("entry"));

        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View toggle = settings.findViewById(R.id.notification_toolbar_checkbox);
        toggle.performClick();
        // Turning the switch off cancels the notification at once and stores false; reading with a
        // true default makes sure a missing write would fail.
        assertNull(toolbar());
        assertFalse(SettingsPrefs.getInstance().getBoolean("is_open_notification_toolbar_toggle", true));
        toggle.performClick();
        assertTrue(toolbar() != null);
    }

    @Test
    public void withTheToolbarSwitchedOffStartUpPostsNone() {
        // commit writes synchronously, so the value is in place before the app starts.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putBoolean("is_open_notification_toolbar_toggle", false).commit();
        HostStandIns.startApp();

        assertNull(toolbar());
    }

    private Notification toolbar() {
        // Returns null when nothing is posted under id 99.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(99);
    }
}
