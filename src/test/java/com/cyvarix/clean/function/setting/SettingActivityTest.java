/*
 * Drives the settings screen from the home screen's settings row and checks what its controls
 * leave behind. It checks switch states stored in SettingsPrefs under keys paired by index with
 * SWITCHES. It checks the temperature unit that the settings screen, the CPU cooler and the home
 * screen then show, and the launcher shortcut broadcasts. Every test gets a fresh home activity
 * from startHome. openSettings builds a new SettingActivity from whatever intent the home click
 * started, so a second call behaves like a later visit that can only read stored state. The
 * choreographer is paused, so time moves only when settle idles the main looper.
 */
package com.cyvarix.clean.function.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyvarix.clean.R;
import com.cyvarix.clean.function.clean.CleanActivity;
import com.cyvarix.clean.function.cpu.CPUCoolActivity;
import com.cyvarix.clean.function.phoneboost.PhoneBoostActivity;
import com.cyvarix.clean.host.HostStandIns;
import com.cyvarix.clean.main.MainActivity;
import com.cyvarix.core.prefs.SettingsPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Checkbox ids in the same order as KEYS: entry i here is stored under KEYS[i], so reordering
     * one array without the other breaks the state test.
     */
    private static final int[] SWITCHES = {R.id.notification_toolbar_checkbox, R.id.phone_boost_checkbox,
            R.id.cpu_cooler_checkbox, R.id.apk_install_checkbox, R.id.apk_remove_checkbox,
            R.id.charging_left_checkbox, R.id.junk_clean_checkbox};
    /**
     * Preference keys the switches write to; index 3, the APK install reminder, is the one switch
     * expected to start unchecked.
     */
    private static final String[] KEYS = {"is_open_notification_toolbar_toggle", "is_open_phone_boost_reminder",
            "is_open_cpu_cooler_reminder", "is_open_apk_install_reminder", "is_open_apk_remove_reminder",
            "is_open_charging_left_reminder", "is_open_junk_clean_reminder"};

    /**
     * Robolectric's application, used here for system services, strings, the broadcasts sent so
     * far and package lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Home screen built anew before each test; settings screens and the cooler are all started
     * from clicks on it.
     */
    private MainActivity home;

    @Before
    public void startHome() {
        // With the choreographer paused, frame callbacks run only when a test moves the main
        // looper clock, so animation timing stays under test control.
        ShadowChoreographer.setPaused(true);
        HostStandIns.startApp();
        // Written before MainActivity is built, so the value is already stored when the home
        // screen starts.
        SettingsPrefs.getInstance().putBoolean("have_showed_recommend_video", true);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be clicked at once.
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Flips every switch once, checks the stored value after each click, then reopens settings to
     * see every state inverted and notification 99 gone.
     */
    @Test
    public void switchesKeepTheirStateOnTheNextVisit() {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Notification 99 must exist before any switch is touched, so its absence at the end can
        // only come from the clicks.
        assertTrue(shadowOf(notifications).getNotification(99) != null);
        SettingActivity settings = openSettings();
        for (int i = 0; i < SWITCHES.length; i++) {
            CheckBox box = settings.findViewById(SWITCHES[i]);
            boolean before = box.isChecked();
            // Expected starting pattern: every switch checked except index 3.
            assertEquals(i != 3, before);
            box.performClick();
            // The default given to getBoolean is the old state, so this fails both when the click
            // stores nothing and when it stores the unchanged value.
            assertEquals(!before, SettingsPrefs.getInstance().getBoolean(KEYS[i], before));
        }
        // A second openSettings builds a new activity, so its checkbox states can only come from
        // what the clicks stored.
        SettingActivity again = openSettings();
        for (int i = 0; i < SWITCHES.length; i++) {
            // After one flip each the pattern is inverted: only index 3 is checked, e.g. index 0
            // goes from checked to unchecked.
            assertEquals(i == 3, ((CheckBox) again.findViewById(SWITCHES[i])).isChecked());
        }
        // The toolbar notification goes with its switch.
        assertTrue(shadowOf(notifications).getNotification(99) == null);
    }

    /**
     * Chooses Celsius in the unit dialog, checks the label there and on a new settings screen,
     * then checks the unit the cooler shows and the suffix home shows after the cooler's result
     * comes back.
     */
    @Test
    public void celsiusChangesHowTheCoolerShowsTheTemperature() {
        SettingActivity settings = openSettings();
        TextView unit = settings.findViewById(R.id.temperature_unit_text);
        // Fahrenheit is the unit shown before any choice is made.
        assertEquals(app.getString(R.string.setting_temp_unit_fahrenheit), unit.getText().toString());
        settings.findViewById(R.id.temperature_unit_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.setting_radio_celsius).performClick();
        // Clicking the radio button alone closes the dialog; no separate confirm click is needed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.setting_temp_unit_celsius), unit.getText().toString());
        assertEquals(app.getString(R.string.setting_temp_unit_celsius),
                ((TextView) openSettings().findViewById(R.id.temperature_unit_text)).getText().toString());

        // The CPU row starts the cooler for a result; the captured intent is later used to hand
        // that result back to home.
        home.findViewById(R.id.ll_process_cpu).performClick();
        ShadowActivity.IntentForResult cool = shadowOf(home).getNextStartedActivityForResult();
        CPUCoolActivity cooler = Robolectric.buildActivity(CPUCoolActivity.class, cool.intent).setup().get();
        assertEquals(app.getString(R.string.unit_celsius),
                ((TextView) cooler.findViewById(R.id.cooldown_temperature_unit)).getText().toString());
        // Twenty 100 ms steps give the cooler two seconds of clock before back is pressed.
        settle(20);
        cooler.onBackPressed();
        // A finished child's result is not routed to its parent here, so receiveResult passes the
        // cooler's result code and intent to home as the system would.
        shadowOf(home).receiveResult(cool.intent, shadowOf(cooler).getResultCode(), shadowOf(cooler).getResultIntent());
        settle(20);
        // The ℃ suffix shows that home formats the cooled temperature with the unit stored from
        // settings.
        assertTrue(((TextView) home.findViewById(R.id.tv_cooled_temp)).getText().toString().endsWith("℃"));
    }

    /**
     * Clicks the three desktop shortcut rows in order and checks, in the same order, that each
     * install-shortcut broadcast carries an intent for the matching activity.
     */
    @Test
    public void eachShortcutRowAddsItsOwnShortcut() {
        SettingActivity settings = openSettings();
        int[] rows = {R.id.desktop_booster_layout, R.id.desktop_cpu_cooler_layout, R.id.desktop_phone_boost_layout};
        Class<?>[] opens = {CleanActivity.class, CPUCoolActivity.class, PhoneBoostActivity.class};
        for (int row : rows) {
            settings.findViewById(row).performClick();
        }
        // Only broadcasts with the launcher's install-shortcut action are counted, so any other
        // broadcast the app sends does not change the total of three.
        List<Intent> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        assertEquals(3, sent.size());
        for (int i = 0; i < 3; i++) {
            // Broadcast i pairs with opens[i] only because the rows were clicked in the same order
            // as that array.
            Intent shortcut = sent.get(i).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            assertEquals(opens[i].getName(), shortcut.getComponent().getClassName());
            // Resolving a new intent that holds only the shortcut's action must reach the same
            // activity, so that action is registered for it and not only its explicit component.
            assertEquals(opens[i].getName(), app.getPackageManager().resolveActivity(
                    new Intent(shortcut.getAction()), 0).activityInfo.name);
        }
    }

    /**
     * Each call clicks the home settings row and builds a new SettingActivity from the intent that
     * click started; getNextStartedActivity consumes the intent, so successive calls never pick up
     * an older one.
     */
    private SettingActivity openSettings() {
        home.findViewById(R.id.ll_help_settings).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    /**
     * Moves the paused main looper clock in 100 ms steps and runs the tasks due at each step; 20
     * steps cover two seconds.
     */
    private static void settle(int steps) {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
