/*
 * Reads and changes device settings: auto-rotate, master sync, screen timeout, the Wi-Fi hotspot
 * through reflection, haptic feedback and the ringer. countActiveSavings takes a snapshot of four
 * of these into fields, and restoreAll later acts only on that snapshot, so it must run after
 * countActiveSavings. getSaveItems builds weighted SaveItems from BatteryTracker's total seconds
 * for each feature that is on. applyItem switches one feature off and hands the item's amount to
 * BatteryTracker. A save timestamp kept in SettingsPrefs drives a five-minute window.
 */
package com.cyvarix.core.battery;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

import com.cyvarix.core.prefs.SettingsPrefs;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PowerSaver {
    private static PowerSaver instance = null;
    /**
     * The snapshot fields start false and 0 and are only written by countActiveSavings.
     */
    private boolean autoRotateWasOn;
    private boolean hotspotWasOn;
    private int savedTimeout;
    private boolean syncWasOn;

    private PowerSaver() {
    }

    public static PowerSaver getInstance() {
        if (instance == null) {
            instance = new PowerSaver();
        }
        return instance;
    }

    /**
     * Any exception from the write is swallowed, so a refused write leaves the setting unchanged
     * without notice.
     */
    private void setAutoRotate(Context context, boolean enabled) {
        try {
            Settings.System.putInt(context.getContentResolver(), "accelerometer_rotation", enabled ? 1 : 0);
        } catch (Exception e) {
        }
    }

    private void disableMasterSync(boolean enabled) {
        // This turns master sync off for all accounts at once, because it is a global switch
        // rather than a per-account one.
        ContentResolver.setMasterSyncAutomatically(false);
    }

    private boolean isAutoRotateOn(ContentResolver cr) {
        // A missing setting reads as 0 and so counts as off.
        return Settings.System.getInt(cr, "accelerometer_rotation", 0) == 1;
    }

    private int getScreenTimeout(ContentResolver cr) {
        try {
            return Settings.System.getInt(cr, "screen_off_timeout");
        } catch (Exception e) {
            e.printStackTrace();
            // 30000 ms is the same threshold used elsewhere, so a missing value is never counted
            // or changed as a saving.
            return 30000;
        }
    }

    private boolean isHotspotOn(Context context) {
        return getHotspotState(context) == WifiApState.WIFI_AP_STATE_ENABLED;
    }

    /**
     * Reads the hotspot state through a WifiManager method found by reflection and maps the
     * integer to an enum constant by ordinal.
     */
    private WifiApState getHotspotState(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        try {
            int state = (Integer) wm.getClass().getMethod("getWifiApState").invoke(wm);
            // Values of 10 and above are shifted down to match the enum order
            if (state >= 10) {
                // For example, a raw 13 becomes 3, which is WIFI_AP_STATE_ENABLED. An index
                // outside 0–4, or any reflection failure, lands in the catch and gives FAILED,
                // which isHotspotOn treats as off.
                state -= 10;
            }
            return WifiApState.class.getEnumConstants()[state];
        } catch (Exception e) {
            Log.e(getClass().toString(), "", e);
            return WifiApState.WIFI_AP_STATE_FAILED;
        }
    }

    private void setScreenTimeout(Context context, int msec) {
        try {
            Settings.System.putInt(context.getContentResolver(), "screen_off_timeout", msec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean setHotspot(Context context, boolean enabled) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        try {
            Method method = wm.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            // The null configuration is passed to the reflected method as its configuration
            // argument.
            return (Boolean) method.invoke(wm, (WifiConfiguration) null, enabled);
        } catch (Exception e) {
            // Fall back to the system tethering screen when the call is not available
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.TetherSettings"));
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an activity. This
            // path always returns false even when the screen opens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return false;
        }
    }

    private void setRinger(Context context, boolean enabled) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (enabled) {
            // Only the true case changes the ringer mode; false only cancels any vibration in
            // progress.
            am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        } else {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
        }
    }

    private boolean isHapticOn(ContentResolver cr) {
        boolean result = true;
        try {
            result = Settings.System.getInt(cr, "haptic_feedback_enabled") == 1;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            // The starting value of true is always overwritten, and a missing setting counts as
            // off.
            result = false;
        }
        return result;
    }

    private void setHapticFeedback(Context context, int hval) {
        try {
            Settings.System.putInt(context.getContentResolver(), "haptic_feedback_enabled", hval);
        } catch (Exception e) {
        }
    }

    private boolean isMasterSyncOn() {
        return ContentResolver.getMasterSyncAutomatically();
    }

    private boolean isRingerOn(Context context) {
        int mode = ((AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
        // Vibrate mode also counts as on.
        return mode == AudioManager.RINGER_MODE_NORMAL || mode == AudioManager.RINGER_MODE_VIBRATE;
    }

    /**
     * Every check also stores its result for restoreAll. For example, rotate on, sync off, a 60000
     * ms timeout and hotspot off give 2.
     */
    public int countActiveSavings(Context context, int unused) {
        int count = 0;
        ContentResolver cr = context.getContentResolver();
        autoRotateWasOn = isAutoRotateOn(cr);
        if (autoRotateWasOn) count++;
        syncWasOn = isMasterSyncOn();
        if (syncWasOn) count++;
        savedTimeout = getScreenTimeout(cr);
        if (savedTimeout > 30000) count++;
        hotspotWasOn = isHotspotOn(context);
        if (hotspotWasOn) count++;
        return count;
    }

    public List<SaveItem> getSaveItems(Context context, int maxSeconds) {
        int totalTime = BatteryTracker.getInstance().getTotalSeconds();
        List<SaveItem> items = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();

        // Type 0 always receives the full total, and type 3 is never created. For example, with
        // 3600 total seconds and rotate on, SaveItem(1, 3600) has unit 1 and amount 36; features
        // that are off get amount 0.
        items.add(new SaveItem(0, totalTime));
        items.add(new SaveItem(1, isAutoRotateOn(cr) ? totalTime : 0));
        items.add(new SaveItem(2, isMasterSyncOn() ? totalTime : 0));
        items.add(new SaveItem(4, getScreenTimeout(cr) > 30000 ? totalTime : 0));
        items.add(new SaveItem(5, isHotspotOn(context) ? totalTime : 0));
        items.add(new SaveItem(6, isHapticOn(cr) ? totalTime : 0));
        items.add(new SaveItem(7, isRingerOn(context) ? totalTime : 0));
        return items;
    }

    /**
     * Switches off each feature the last snapshot saw on and clamps a longer timeout to 30000 ms.
     * Haptic feedback and the ringer are not touched.
     */
    public void restoreAll(Context context) {
        if (autoRotateWasOn) setAutoRotate(context, false);
        if (syncWasOn) disableMasterSync(false);
        if (savedTimeout > 30000) setScreenTimeout(context, 30000);
        if (hotspotWasOn) setHotspot(context, false);
    }

    public void applyItem(Context context, SaveItem item) {
        ContentResolver cr = context.getContentResolver();
        // Each case re-reads the current state before changing it, so applying an item whose
        // feature is already off changes nothing.
        switch (item.type) {
            case 1:
                if (isAutoRotateOn(cr)) setAutoRotate(context, false);
                break;
            case 2:
                if (isMasterSyncOn()) disableMasterSync(false);
                break;
            case 4:
                if (getScreenTimeout(cr) > 30000) setScreenTimeout(context, 30000);
                break;
            case 5:
                if (isHotspotOn(context)) setHotspot(context, false);
                break;
            case 6:
                if (isHapticOn(cr)) setHapticFeedback(context, 0);
                break;
            case 7:
                if (isRingerOn(context)) setRinger(context, false);
                break;
            default:
                break;
        }
        // Runs for every type, including 0 and unknown types, which change no setting.
        BatteryTracker.getInstance().adjustRemainSeconds(item.amount);
    }

    public void recordSaveTime() {
        SettingsPrefs.getInstance().putLong("last_battery_save", System.currentTimeMillis());
    }

    public boolean isSavedRecently() {
        // 300000 ms is five minutes. With no stored time the default 0 makes the elapsed time
        // huge, so the result is false.
        return System.currentTimeMillis() - SettingsPrefs.getInstance()
                .getLong("last_battery_save", 0L) < 300000L;
    }

    /**
     * Constant order matters because getHotspotState picks a constant by ordinal.
     */
    private enum WifiApState {
        WIFI_AP_STATE_DISABLING,
        WIFI_AP_STATE_DISABLED,
        WIFI_AP_STATE_ENABLING,
        WIFI_AP_STATE_ENABLED,
        WIFI_AP_STATE_FAILED
    }
}
