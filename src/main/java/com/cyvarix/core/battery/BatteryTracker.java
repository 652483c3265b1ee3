/*
 * Turns the battery intents passed to onBatteryChanged into time estimates: milliseconds per
 * percent while charging and while discharging, then seconds to full or seconds left.
 * Battery-changed, power-connected and power-disconnected intents all arrive through that one
 * method, which updates shared state kept in batteryStatus, chargingState and dischargingState.
 * Learned durations are stored in SettingsPrefs so that later sessions begin from them. Each level
 * change is posted on EventBus as an IntPair. Debug builds also show warning toasts and append
 * traces to a log file.
 */
package com.cyvarix.core.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.widget.Toast;

import com.cyvarix.core.AppConfig;
import com.cyvarix.core.ResIds;
import com.cyvarix.core.prefs.PrefKeys;
import com.cyvarix.core.prefs.SettingsPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

/**
 * Singleton created by create() after SettingsPrefs and BatteryPredictManager are ready, because
 * the constructor and initBatteryStatus call both. chargingState is updated only while plugged
 * and yields the time to full. dischargingState is updated only while unplugged and yields the
 * time left on battery.
 */
public class BatteryTracker {
    /**
     * Null until create runs; create replaces any earlier instance.
     */
    private static BatteryTracker instance;
    private Context context;

    private BatteryStatus batteryStatus;
    private ChargingState chargingState;
    private DischargingState dischargingState;

    private BatteryTracker(Context context) {
        this.context = context;

        batteryStatus = new BatteryStatus();
        chargingState = new ChargingState();
        dischargingState = new DischargingState();

        SettingsPrefs settings = SettingsPrefs.getInstance();

        // stepDurations has three slots, so stepKeys must have at most three entries. The
        // 30-minute default is the value estimateChargeSeconds treats as never measured.
        for (int i = 0; i < PrefKeys.stepKeys.length; i++) {
            chargingState.stepDurations[i] = settings.getLong(
                    PrefKeys.stepKeys[i], 1800 * 1000); //30 minutes
        }

        loadSettings();
    }

    public static BatteryTracker getInstance() {
        return instance;
    }

    /**
     * The constructor loads the saved durations, then initBatteryStatus takes the first reading
     * from the sticky battery intent.
     */
    public static void create(Context context) {
        instance = new BatteryTracker(context);
        instance.initBatteryStatus();
    }

    /**
     * @param stepDuration current step duration
     * @return return stable step duration
     */
    private long computeStepDuration(long stepDuration) {
        BatteryPredictManager predictManager = BatteryPredictManager.getInstance();
        long durationStep;

        // Durations inside the predict manager's range update a running mean. Example: average
        // 600000 over 1 sample plus 540000 gives (600000 + 540000) / 2 = 570000 over 2 samples.
        // Integer division truncates the mean.
        if (predictManager.isDurationStepValid(stepDuration)) {
            long totalSize = dischargingState.avgStepDuration * dischargingState.trainingTimes +
                    stepDuration;
            dischargingState.trainingTimes++;
            dischargingState.avgStepDuration = totalSize / dischargingState.trainingTimes;

            if (AppConfig.debug) {
                String msg = String.format(Locale.getDefault(), "%4.1f",
                        (float)dischargingState.avgStepDuration / 60000.0F);
                writeLog("### times=" + dischargingState.trainingTimes + " durationStep=" + msg,
                        0, 0, 0);
            }

            SettingsPrefs preferences = SettingsPrefs.getInstance();
            // Persisted so that loadSettings restores the learned average and sample count on the
            // next create.
            preferences.putLong("charge_step_max", dischargingState.avgStepDuration);
            preferences.putInt("training_times", dischargingState.trainingTimes);

            durationStep = dischargingState.avgStepDuration;
        } else {
            // An out-of-range duration is not added to the mean. The last accepted result is
            // returned, or the average if there is none yet.
            durationStep = (dischargingState.lastStepDuration > 0 ?
                    dischargingState.lastStepDuration
                    :
                    dischargingState.avgStepDuration);
        }

        return durationStep;
    }

    /**
     * Appends to duration.log under AppConfig.rootDir. A level above 0 adds a line with durations
     * in minutes. Write failures are ignored.
     */
    private void writeLog(String txt, int level, long duration, long burnStep) {
        StringBuilder sb = new StringBuilder();

        sb.append(txt).append("\n");
        if (level > 0) {
            sb.append("Level=")
                    .append(level)
                    .append(", 1% Avg Duration=")
                    .append(String.format(Locale.getDefault(), "%4.1f", (float) duration / 60000.0F))
                    ;

            if (burnStep > 0) {
                sb.append("m, *** 1% BurnStep=")
                        .append(String.format(Locale.getDefault(), "%4.1f", (float) burnStep / 60000.0F));
            }

            sb.append("m ");
            sb.append("\n");
        }

        String text = sb.toString();

        FileOutputStream fout = null;

        try {
            File dir = new File(AppConfig.rootDir);
            if (!dir.exists())
                dir.mkdirs();

            fout = new FileOutputStream(AppConfig.rootDir + "/duration.log", true);

            fout.write(text.getBytes());
            fout.close();
        } catch (Exception e) {
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private void showWarning(int warningCode) {
        // Toasts appear only when AppConfig.debug is set. Codes 3, 4 and 5 are the ones with
        // text.
        if (AppConfig.debug) {
            String text = "";

            switch (warningCode) {
                case 4: // slow charge
                    text = "Warning! Slow charge";
                    break;
                case 3: // over charge
                    text = "Warning! Over charge";
                    break;

                case 5: // unstable charge
                    text = "Warning! Unstable charge";
                    break;
            }

            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }

    private void updateStepStats(long stepDuration) {
        // Read before the update below, so a new record is compared with the previous best. A new
        // record therefore cannot also count as slow.
        long minStepDuration = chargingState.stepDurations[batteryStatus.plugType];

        if (stepDuration < minStepDuration) {
            chargingState.stepDurations[batteryStatus.plugType] = stepDuration;

            SettingsPrefs.getInstance().putLong(PrefKeys.stepKeys[batteryStatus.plugType], stepDuration);
        }

        // Example: a best of 60000 ms makes any step over 150000 ms a slow charge. The warning
        // repeats on every such step; only the flag is set once.
        if (stepDuration > 2.5 * minStepDuration) {
            showWarning(4); // slow charge

            if (!chargingState.slowChargeWarned) {
                chargingState.slowChargeWarned = true;
            }
        } else if (chargingState.maxStepDuration == 0) {
            chargingState.minStepDuration = chargingState.maxStepDuration = stepDuration;

            return;
        } else {
            if (stepDuration > chargingState.maxStepDuration) {
                chargingState.maxStepDuration = stepDuration;
            } else if (stepDuration < chargingState.minStepDuration) {
                chargingState.minStepDuration = stepDuration;
            }

            // Example: bounds of 50000 and 100000 ms reach the factor of two.
            if (chargingState.maxStepDuration >= chargingState.minStepDuration * 2) {
                PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
                if (!powerManager.isScreenOn()) {
                    // step durations vary by a factor of two or more while the screen is off
                    showWarning(5); // unstable charge

                    if (!chargingState.unstableChargeWarned) {
                        chargingState.unstableChargeWarned = true;
                    }
                }
            }
        }
    }

    private void readBatteryIntent(Intent intent) {
        try {
            // The level is stored as given; scale is read but not applied to it.
            batteryStatus.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            batteryStatus.scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            batteryStatus.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                    BatteryManager.BATTERY_STATUS_UNKNOWN);
            // Temperature arrives in tenths of a degree Celsius and voltage in millivolts, so
            // these give degrees and volts.
            batteryStatus.temperature = (intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f);
            batteryStatus.voltage = (intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) / 1000f);
            batteryStatus.technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
            // Uses the capacity from the previous reading together with the level just read.
            batteryStatus.currentCapacity = getCurrentCapacity();
            batteryStatus.health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
            // BATTERY_HEALTH_COLD is the highest health constant, so any value outside 0 to COLD
            // is replaced by GOOD.
            if (batteryStatus.health < 0 ||
                    batteryStatus.health > BatteryManager.BATTERY_HEALTH_COLD
                ) {
                batteryStatus.health = BatteryManager.BATTERY_HEALTH_GOOD;
            }

            // Charging status decides plugged, not EXTRA_PLUGGED; a full battery counts as
            // plugged.
            batteryStatus.plugged = BatteryManager.BATTERY_STATUS_CHARGING == batteryStatus.status ||
                    BatteryManager.BATTERY_STATUS_FULL == batteryStatus.status;

            // Any other plug value, and any unplugged reading, leaves plugType as it was.
            if (batteryStatus.plugged) {
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
                // plugType indexes chargingState.stepDurations: 0 AC, 1 USB, 2 wireless
                switch (plugged) {
                    case BatteryManager.BATTERY_PLUGGED_AC:
                        batteryStatus.plugType = 0;
                        break;
                    case BatteryManager.BATTERY_PLUGGED_USB:
                        batteryStatus.plugType = 1;
                        break;
                    case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                        batteryStatus.plugType = 2;
                        break;
                }
            }

        } catch (Exception e) {
            // a malformed battery intent is ignored
        }
    }

    private void loadSettings() {
        SettingsPrefs preferences = SettingsPrefs.getInstance();
        // 600000 ms doubles as the never-learned marker here and in getTotalSeconds, so a learned
        // average of exactly that value is treated as unlearned.
        long stepDuration = preferences.getLong("charge_step_max", 600000L);
        dischargingState.avgStepDuration = stepDuration;

        // Defaults to 1, so the first measurement is averaged with the default as if it were one
        // earlier sample.
        dischargingState.trainingTimes = preferences.getInt("training_times", 1);

        if (stepDuration == 600000L) {
            // With nothing learned, the capacity-based step from BatteryPredictManager is used,
            // which requires that singleton to exist.
            dischargingState.defaultStepDuration = BatteryPredictManager.getInstance()
                    .getDurationStep();
        } else {
            dischargingState.defaultStepDuration = stepDuration;

        }
        // Cleared so that computeStepDuration's fallback starts from the average.
        dischargingState.lastStepDuration = 0;
    }

    private int estimateChargeSeconds() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        // Passing a null receiver returns the current sticky battery intent without registering
        // anything.
        Intent batteryIntent = context.registerReceiver(null, ifilter);
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

        long stepDuration = chargingState.stepDurations[batteryStatus.plugType];
        int totalSeconds;

        if (stepDuration != 1800 * 1000) {
            // Example: level 40 with a stored 90000 ms step gives 60 * 90 = 5400 s. A measured
            // step of exactly 1800000 ms falls into the estimate branch.
            totalSeconds = (int) ((100 - level) * stepDuration / 1000.);
        } else {
            // no measured step yet: assume 2 to 4 hours for a full charge
            totalSeconds = (int)((100 - level) * 0.01F *
                    (2 + new Random().nextInt(20) * 1.0f / 10) * 3600);
        }

        return totalSeconds;
    }

    private void initBatteryStatus() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent i = context.registerReceiver(null, ifilter);

        readBatteryIntent(i);
        // The capacity is set after the first reading.
        batteryStatus.capacity = BatteryPredictManager.getInstance().getBatteryCapacity();
    }

    private void checkFullChargeTimeout() {
        // Unplugging at level 100 more than an hour after the charge first reached full warns of
        // over charge. This runs on power disconnect.
        if (batteryStatus.level == 100 && chargingState.lastFullTime != 0) {
            long duration = System.currentTimeMillis() - chargingState.lastFullTime;

            if (duration > 3600000L) {
                showWarning(3); // over charge
            }
        }
    }

    public void adjustRemainSeconds(int delta) {
        // A non-positive estimate is left alone so that getTotalSeconds recomputes it.
        if (dischargingState.remainSeconds > 0) {
            dischargingState.remainSeconds += delta;
        }
    }

    public void onBatteryChanged(Intent i) {
        String action = i.getAction();
        long now = System.currentTimeMillis();
        long stepDuration;
        long duration;

        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            // Captured before readBatteryIntent overwrites the level; all change checks below
            // compare against it.
            int oldLevel = batteryStatus.level;

            readBatteryIntent(i);

            int lastLevel = batteryStatus.level;

            if (batteryStatus.plugged) {
                // The charge baseline restarts on the first sample, after 30 minutes without a
                // reading, or when the level drops while plugged. The time to full is then
                // re-estimated on request.
                if (chargingState.lastTime == 0 ||
                        now - chargingState.lastTime > 1800000L ||
                        lastLevel < chargingState.lastLevel
                        ) {
                    chargingState.lastTime = now;
                    chargingState.lastLevel = lastLevel;

                    // just init remain time
                    chargingState.remainSeconds = -1;
                } else if (lastLevel == 100) {
                    // Full means nothing is left to charge. lastFullTime, the first full sample
                    // of this charge, feeds the over-charge check on disconnect.
                    chargingState.remainSeconds = 0;
                    chargingState.lastLevel = lastLevel;
                    if (chargingState.lastFullTime == 0) {
                        chargingState.lastFullTime = now;
                    }

                    if (batteryStatus.chargeStartTime == 0) {
                        batteryStatus.chargeStartTime = now;
                    }
                } else if (lastLevel > chargingState.lastLevel + 1) {
                    int levelChanged = lastLevel - chargingState.lastLevel;

                    stepDuration = (long) ((double) (now - chargingState.lastTime) / levelChanged);

                    updateStepStats(stepDuration);

                    duration = (long) (100 - lastLevel) * stepDuration;
                    chargingState.remainSeconds = (int) (duration / 1000);

                    chargingState.lastTime = now;
                    chargingState.lastLevel = lastLevel;
                }

                // While charging, the discharge estimate is reset from the default step. Example:
                // level 80 with 600000 ms gives 48000 s.
                if (lastLevel != oldLevel) {
                    dischargingState.remainSeconds = (int) ((float) lastLevel * dischargingState.defaultStepDuration / 1000);

                    if (AppConfig.debug) {
                        writeLog("Charge add", lastLevel,
                                dischargingState.defaultStepDuration, 0);
                    }
                }
            } else {
                // Measures only while a discharge baseline exists and the level has not risen
                // above it; otherwise the baseline is reset below.
                if (dischargingState.startTime != 0 && lastLevel <= dischargingState.startLevel) {
                    if (lastLevel != oldLevel) {
                        long realStepDuration = 0;
                        int levelChanged;

                        if (AppConfig.debug) {
                            levelChanged = dischargingState.lastLevel - lastLevel;
                            if (levelChanged > 0) {
                                realStepDuration = (long) ((float) (now - dischargingState.lastTime) / levelChanged);
                            }
                        }

                        levelChanged = dischargingState.startLevel - lastLevel;

                        // The first drop after the baseline only subtracts one default step.
                        // Measuring begins at the second drop, where the interval runs between two
                        // observed level changes.
                        if (levelChanged < 2) {
                            if (levelChanged > 0) {
                                dischargingState.remainSeconds = (int) (dischargingState.remainSeconds -
                                        (dischargingState.defaultStepDuration / 1000));

                                if (AppConfig.debug) {
                                    writeLog("Burn step=1", lastLevel,
                                            dischargingState.defaultStepDuration, realStepDuration);
                                }
                            }
                        } else {
                            levelChanged = dischargingState.lastLevel - lastLevel;

                            if (levelChanged > 0) {
                                // Example: two levels lost in 1200000 ms give 600000 ms per level.
                                // Once stabilized, level 30 gives 18000 s left.
                                stepDuration = (long) ((float) (now - dischargingState.lastTime) / levelChanged);

                                dischargingState.lastStepDuration = computeStepDuration(stepDuration);
                                dischargingState.remainSeconds = (int) ((float) lastLevel * dischargingState.lastStepDuration / 1000);

                                if (AppConfig.debug) {
                                    writeLog("Burn", lastLevel,
                                            dischargingState.lastStepDuration, realStepDuration);
                                }
                            }
                        }

                        dischargingState.lastLevel = lastLevel;
                        dischargingState.lastTime = now;
                    }
                } else {
                    // Starts a new discharge session at the current level, for example after
                    // unplugging or on the first reading.
                    dischargingState.startLevel = lastLevel;
                    dischargingState.startTime = now;
                    dischargingState.lastLevel = lastLevel;
                    dischargingState.lastTime = now;
                }
            }

            if (lastLevel != oldLevel) {
                // Posted from both branches, with the old level first and the new level second.
                EventBus.getDefault().post(new IntPair(oldLevel, lastLevel));
            }
        } else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
            // Clears the charge baseline and spread so that updateStepStats reseeds, and allows
            // both warnings again.
            chargingState.lastTime = 0;
            chargingState.remainSeconds = -1;

            chargingState.minStepDuration = chargingState.maxStepDuration = 0;

            chargingState.unstableChargeWarned = false;
            chargingState.slowChargeWarned = false;
        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
            chargingState.lastTime = 0;
            chargingState.remainSeconds = -1;

            // Must run before lastFullTime is cleared, because it measures time since the first
            // full reading.
            checkFullChargeTimeout();

            chargingState.lastFullTime = 0;
            batteryStatus.chargeStartTime = 0;
            batteryStatus.plugged = false;
        }
    }

    public BatteryStatus getBatteryStatus() {
        return batteryStatus;
    }

    public boolean isCharging() {
        // A full battery is plugged but not charging, so this can be false while plugged is true.
        return (batteryStatus.status == BatteryManager.BATTERY_STATUS_CHARGING);
    }

    public int getCurrentCapacity() {
        // Example: capacity 3000 at level 55 gives 1650.
        return (int) (batteryStatus.capacity * (batteryStatus.level / 100f));
    }

    public int getTotalSeconds() {
        if (dischargingState.remainSeconds <= 0) {
            // A learned average gives level times step. Example: 720000 ms at level 50 gives 36000
            // s. Otherwise the capacity-based standby figure is used. Either result is cached
            // until it drops to 0 or below.
            if (dischargingState.avgStepDuration != 600000L) {
                dischargingState.remainSeconds = (int) (dischargingState.avgStepDuration * batteryStatus.level / 1000.0);

                if (AppConfig.debug)
                    writeLog("History duration", batteryStatus.level,
                            dischargingState.avgStepDuration, 0);
            } else {
                dischargingState.remainSeconds = BatteryPredictManager.getInstance().getStandbySeconds();

                if (AppConfig.debug)
                    writeLog("Predict by Battery Capacity",
                            0, 0, 0);
            }
        }

        return dischargingState.remainSeconds;
    }

    public String getRemainTimeText() {
        return BatteryUtils.formatSeconds(context, getTotalSeconds());
    }

    public int getRemainSeconds() {
        // -1 marks the time to full as unknown; it is estimated on request and kept until the next
        // measurement or reset.
        if (chargingState.remainSeconds == -1) {
            chargingState.remainSeconds = estimateChargeSeconds();
        }

        return chargingState.remainSeconds;
    }

    public String getRemainTimeDisplay() {
        int seconds = getRemainSeconds();

        // Example: 5400 s gives 1 hour and 30 minutes. Under 60 seconds gives an empty string, and
        // zero parts are left out.
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        Resources resources = context.getResources();

        final StringBuilder sb = new StringBuilder();

        if (hours > 0) {
            sb.append(String.valueOf(hours)).append(resources.getString(ResIds.StringIds.time_hour)).append(" ");
        }

        if (minutes > 0) {
            sb.append(String.valueOf(minutes)).append(resources.getString(ResIds.StringIds.time_minute));
        }

        return sb.toString();
    }

    /**
     * Discharge session: startLevel and startTime are the baseline, and lastLevel and lastTime the
     * latest change. remainSeconds of 0 or less means recompute. Step durations are in
     * milliseconds per percent. lastStepDuration stays 0 until computeStepDuration returns a
     * value.
     */
    private static final class DischargingState {
        int startLevel;
        int lastLevel;
        long startTime = 0;
        long lastTime = 0;
        int remainSeconds;

        long avgStepDuration;
        int trainingTimes;
        long lastStepDuration;
        long defaultStepDuration;
    }

    /**
     * Charge session: lastLevel and lastTime are the baseline, and lastFullTime the first full
     * reading. remainSeconds is -1 when unknown and 0 at full. stepDurations holds the shortest
     * step per plug type, and min and max are the spread since connect, with 0 meaning none yet.
     */
    private static final class ChargingState {
        int lastLevel;
        long lastTime = 0;
        long lastFullTime;
        int remainSeconds;

        long[] stepDurations = new long[3];
        long minStepDuration;
        long maxStepDuration;

        boolean unstableChargeWarned;
        boolean slowChargeWarned;
    }
}
