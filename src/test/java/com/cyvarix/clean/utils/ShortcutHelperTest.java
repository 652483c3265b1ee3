/*
 * Tests the home-screen shortcuts for Junk Clean, CPU Cooler and Phone Booster. Shortcuts are
 * counted from the launcher INSTALL_SHORTCUT broadcasts the shadow application records; that list
 * only grows within a test, so counts carry over from one feature to the next. One test makes them
 * from the settings rows, the other by using each feature three times.
 */
package com.cyvarix.clean.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.cyvarix.clean.R;
import com.cyvarix.clean.function.clean.CleanActivity;
import com.cyvarix.clean.function.cpu.CPUCoolActivity;
import com.cyvarix.clean.function.phoneboost.PhoneBoostActivity;
import com.cyvarix.clean.function.setting.SettingActivity;
import com.cyvarix.clean.host.HostStandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShortcutHelperTest {

    /**
     * SCREENS and NAMES are parallel and follow the order of the three settings rows.
     */
    private static final Class<?>[] SCREENS = {CleanActivity.class, CPUCoolActivity.class, PhoneBoostActivity.class};
    private static final String[] NAMES = {"Junk Clean", "CPU Cooler", "Phone Booster"};

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Pausing the choreographer keeps frame callbacks from running on their own while
        // activities are built.
        ShadowChoreographer.setPaused(true);
        HostStandIns.startApp();
    }

    @Test
    public void settingsMakeTheThreeShortcutsEachOpeningItsScreen() {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        int[] rows = {R.id.desktop_booster_layout, R.id.desktop_cpu_cooler_layout, R.id.desktop_phone_boost_layout};

        for (int type = 0; type < 3; type++) {
            // Each click adds one broadcast to the list, so after row type there are type + 1
            // shortcuts and the newest is at index type.
            settings.findViewById(rows[type]).performClick();
            List<Intent> shortcuts = shortcuts();
            assertEquals(type + 1, shortcuts.size());
            Intent shortcut = shortcuts.get(type);
            assertEquals(NAMES[type], shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            Intent open = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            // Resolving through the package manager proves the manifest lets the shortcut intent
            // reach the screen; launching with it must leave the activity running.
            String screen = app.getPackageManager().resolveActivity(open, 0).activityInfo.name;
            assertEquals(SCREENS[type].getName(), screen);
            Activity activity = Robolectric.buildActivity(SCREENS[type].asSubclass(Activity.class), open).setup().get();
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void eachFeatureMakesItsShortcutOnItsThirdUse() {
        for (int type = 0; type < 3; type++) {
            for (int use = 1; use <= 3; use++) {
                // Each setup counts as one use, and only the third adds a shortcut; the type + 1
                // count includes the shortcuts made for earlier types.
                Robolectric.buildActivity(SCREENS[type].asSubclass(Activity.class)).setup();
                assertEquals(type + (use == 3 ? 1 : 0), shortcuts().size());
            }
            Intent open = shortcuts().get(type).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            assertEquals(SCREENS[type].getName(), open.getComponent().getClassName());
        }
    }

    private List<Intent> shortcuts() {
        List<Intent> shortcuts = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Only launcher install-shortcut broadcasts count, kept in the order they were sent.
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                shortcuts.add(intent);
            }
        }
        return shortcuts;
    }
}
