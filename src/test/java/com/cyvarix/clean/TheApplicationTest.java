/*
 * Checks that the start-up run by HostStandIns.startApp() leaves the app-wide managers and
 * settings in place that the screens rely on.
 */
package com.cyvarix.clean;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cyvarix.clean.host.HostStandIns;
import com.cyvarix.core.battery.BatteryPredictManager;
import com.cyvarix.core.battery.BatteryTracker;
import com.cyvarix.core.clean.JunkCleaner;
import com.cyvarix.core.clean.db.CleanDataManager;
import com.cyvarix.core.db.DuplicatePhotoDatabase;
import com.cyvarix.core.duplicate.DuplicatePhotoManager;
import com.cyvarix.core.prefs.SettingsPrefs;
import com.cyvarix.core.process.ProcessManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TheApplicationTest {

    @Test
    public void startUpStartsTheManagersTheScreensUse() {
        // Must come first, because TestTheApplication holds back TheApplication's start-up until
        // this call.
        HostStandIns.startApp();

        // 0 is the fallback when the key is missing, so a value above 0 shows that start-up stored
        // its time.
        assertTrue(SettingsPrefs.getInstance().getLong("start_up_time", 0L) > 0L);
        assertNotNull(ProcessManager.getInstance());
        assertNotNull(BatteryPredictManager.getInstance());
        assertNotNull(BatteryTracker.getInstance().getBatteryStatus());
        // The default bus was replaced before this test, so this registration can only come from
        // this start-up.
        assertTrue(EventBus.getDefault().isRegistered(JunkCleaner.getInstance()));
        assertNotNull(CleanDataManager.getInstance());
        assertNotNull(DuplicatePhotoDatabase.getInstance());
        assertNotNull(DuplicatePhotoManager.getInstance());
    }
}
