/*
 * Estimates remaining battery time per usage mode from per-component average powers and the
 * battery capacity, both read by reflection from Android's internal PowerProfile class, with fixed
 * fallbacks when those reads fail. initSingleton must run before getInstance returns an instance,
 * and the constructor reads the capacity at once to scale the range of per-percent discharge
 * durations that BatteryTracker accepts. Component powers are loaded lazily on the first
 * non-standby query into mPowers. Each mode's estimate divides the charge left by a weighted sum
 * of those powers. Standby time comes from BatteryTracker's learned discharge estimate instead of
 * the power table.
 */
package com.cyvarix.core.battery;

import android.content.Context;
import android.util.Log;

import com.cyvarix.core.AppConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class BatteryPredictManager {
    public static final String TAG = "BatteryPredictManager";

    /**
     * Mode codes for getRemainTime(int). PHOTOS and MUSIC have no case in the private overload;
     * the public overload derives them from GAMES and VIDEOS.
     */
    public static final int POWER_STANDBY = 0;
    public static final int POWER_CALLING = 1;
    public static final int POWER_WIFI = 2;
    public static final int POWER_VIDEOS = 3;
    public static final int POWER_GAMES = 4;
    public static final int POWER_PHOTOS = 5;
    public static final int POWER_MUSIC = 6;
    public static final int POWER_READING = 7;

    /**
     * Stays null until initSingleton runs; each call of initSingleton replaces it.
     */
    private static BatteryPredictManager sInstance;

    /**
     * Fallback capacity when PowerProfile cannot be read or reports 0. It is also the reference
     * capacity that getDurationStep and getStandbySeconds map to 18 hours of standby.
     */
    private static final int PREDICT_BATTERY_STANDARD = 2500; // mAH

    /**
     * Reference capacity for initDuration: a battery of this size gets the step bounds unscaled.
     */
    private static final int DURATION_BATTERY_STANDARD = 2000; // mAH

    /**
     * Bounds in milliseconds per one percent of discharge at the reference capacity. initDuration
     * scales both linearly by capacity.
     */
    private static final long MIN_DURATION_STEP = 120000;// 2 mins
    private static final long MAX_DURATION_STEP = 900000;// 15 mins

    private Context mContext;
    private long mMinDurationStep;
    private long mMaxDurationStep;
    /**
     * 0 means not read yet; getBatteryCapacity fills and caches it.
     */
    private int mBatteryCapacity;

    /**
     * Average component powers indexed by the INDEX_ constants. They stay 0 for any component that
     * loadPowerConsumption could not read.
     */
    private double[] mPowers;
    /**
     * Set once the loaded powers sum above 0.5. While false, every non-standby getRemainTime call
     * reloads the profile.
     */
    private boolean mPowerAvailable;

    /**
     * Names of PowerProfile fields. loadPowerConsumption matches declared field names against
     * these, then passes each field's value to getAveragePower.
     */
    private static final String POWER_SCREEN_ON = "POWER_SCREEN_ON";

    private static final String POWER_RADIO_ON = "POWER_RADIO_ON";

    private static final String POWER_WIFI_ACTIVE = "POWER_WIFI_ACTIVE";

    private static final String POWER_CPU_ACTIVE = "POWER_CPU_ACTIVE";

    private static final String POWER_SCREEN_FULL = "POWER_SCREEN_FULL";

    private static final String POWER_WIFI_SCAN = "POWER_WIFI_SCAN";

    private static final String POWER_AUDIO = "POWER_AUDIO";

    private static final String POWER_VIDEO = "POWER_VIDEO";

    private static final String POWER_GPS_ON = "POWER_GPS_ON";

    /**
     * Order must match the INDEX_ constants, because the debug loop in loadPowerConsumption prints
     * POWER_PROFILES[i] next to mPowers[i].
     */
    private static final String[] POWER_PROFILES = {
            POWER_SCREEN_ON,
            POWER_RADIO_ON,
            POWER_WIFI_ACTIVE,
            POWER_SCREEN_FULL,
            POWER_CPU_ACTIVE,
            POWER_WIFI_SCAN,
            POWER_AUDIO,
            POWER_VIDEO,
            POWER_GPS_ON,
    };

    private static final int INDEX_POWER_SCREEN_ON = 0;
    private static final int INDEX_POWER_RADIO_ON = 1;
    private static final int INDEX_POWER_WIFI_ACTIVE = 2;
    private static final int INDEX_POWER_SCREEN_FULL = 3;
    private static final int INDEX_POWER_CPU_ACTIVE = 4;
    private static final int INDEX_POWER_WIFI_SCAN = 5;
    private static final int INDEX_POWER_AUDIO = 6;
    private static final int INDEX_POWER_VIDEO = 7;
    private static final int INDEX_POWER_GPS_ON = 8;

    /**
     * Must equal the length of POWER_PROFILES and of mPowers.
     */
    private static final int POWERS_NUMBER = 9;

    private static final int HOUR_SECONDS = 3600;
    /**
     * 64800 seconds: the standby time assumed for a full battery of PREDICT_BATTERY_STANDARD
     * capacity.
     */
    private static final int HOUR_SECONDS_18 = 18 * HOUR_SECONDS;

    private BatteryPredictManager(Context context) {
        // The application context is kept so the singleton does not hold a caller's shorter-lived
        // context; getBatteryCapacity passes it to PowerProfile.
        mContext = context.getApplicationContext();
        mPowers = new double[POWERS_NUMBER];
        mPowerAvailable = false;
        mBatteryCapacity = 0;

        int i;
        for (i = 0; i < POWERS_NUMBER; i++) {
            mPowers[i] = 0;
        }

        // Must run after mContext is set, because it reads the capacity through PowerProfile.
        initDuration();
    }

    /**
     * Returns null until initSingleton has been called.
     */
    public static BatteryPredictManager getInstance() {
        return sInstance;
    }

    // Remaining time = current capacity / summed component power of the given mode
    private double getRemainTime(int currentCapacity, int powerMode) {
        // PHOTOS, MUSIC and unknown codes match no case, so power stays 0 and the floor below
        // applies.
        double power = 0.0;

        switch (powerMode) {
            case POWER_STANDBY:
                // Standby uses the smaller of the screen-on and wifi-active powers.
                if (mPowers[INDEX_POWER_SCREEN_ON] < mPowers[INDEX_POWER_WIFI_ACTIVE])
                    power = mPowers[INDEX_POWER_SCREEN_ON];
                else
                    power = mPowers[INDEX_POWER_WIFI_ACTIVE];
                break;
            case POWER_CALLING:
                power = 2 * mPowers[INDEX_POWER_SCREEN_ON] +
                        mPowers[INDEX_POWER_WIFI_ACTIVE];
                break;
            case POWER_WIFI:
                power = mPowers[INDEX_POWER_WIFI_ACTIVE] +
                        mPowers[INDEX_POWER_SCREEN_ON] +
                        mPowers[INDEX_POWER_CPU_ACTIVE];
                break;
            case POWER_VIDEOS:
                power = mPowers[INDEX_POWER_WIFI_ACTIVE] +
                        mPowers[INDEX_POWER_SCREEN_ON] +
                        mPowers[INDEX_POWER_CPU_ACTIVE] +
                        2 * mPowers[INDEX_POWER_VIDEO];
                break;
            case POWER_GAMES:
                power = mPowers[INDEX_POWER_WIFI_ACTIVE] +
                        mPowers[INDEX_POWER_SCREEN_FULL] +
                        mPowers[INDEX_POWER_CPU_ACTIVE] +
                        2 * (mPowers[INDEX_POWER_VIDEO] + mPowers[INDEX_POWER_GPS_ON]);
                break;
            case POWER_READING:
                power = mPowers[INDEX_POWER_WIFI_ACTIVE] +
                        mPowers[INDEX_POWER_SCREEN_FULL];
                break;
        }

        // Any power under 0.1 is replaced by 2, so a zero table never divides by zero. Example:
        // 1500 with WIFI powers 100 + 80 + 120 = 300 gives 5.0; with all powers 0 it gives 750.
        return (currentCapacity / (power < 0.1 ? 2 : power));
    }

    private void initDuration() {
        int batteryCapacity = getBatteryCapacity();

        // Example: capacity 3000 gives a factor of 1.5, so the minimum is 180000 ms and the
        // maximum is 1350000 ms.
        mMinDurationStep = (long) ((float) batteryCapacity / DURATION_BATTERY_STANDARD * MIN_DURATION_STEP);
        mMaxDurationStep = (long) ((float) batteryCapacity / DURATION_BATTERY_STANDARD * MAX_DURATION_STEP);
    }

    public static void initSingleton(Context context) {
        sInstance = new BatteryPredictManager(context);
    }

    /**
     * Loads the average component powers from the hidden PowerProfile class via reflection.
     */
    private void loadPowerConsumption() {
        double powerSum = 0.0;
        try {
            Object mPowerProfile_ = null;
            Method getAveragePower;
            Method getAveragePowerN;

            // Any reflection failure in this block lands in the catch below, and the components
            // read before it keep their values.
            Class<?> cls = Class.forName("com.android.internal.os.PowerProfile");

            Constructor<?> con = cls.getConstructor(Context.class);
            mPowerProfile_ = con.newInstance(mContext);

            Field[] parameter = cls.getDeclaredFields();

            getAveragePower = cls.getDeclaredMethod("getAveragePower", String.class);
            // The indexed overload is used only for GPS, with index 1.
            getAveragePowerN = cls.getDeclaredMethod("getAveragePower", String.class, Integer.TYPE);

            for (Field declaredField : parameter) {
                // Modifier.toString puts "private" first when present, so this skips exactly the
                // private fields.
                if (Modifier.toString(declaredField.getModifiers()).startsWith("private"))
                    continue;

                Field paraField = cls.getDeclaredField(declaredField.getName());

                if (declaredField.getName().equals(POWER_SCREEN_ON)) {
                    // The field's value, not its name, is the key passed to getAveragePower. The
                    // result is unboxed from Double.
                    mPowers[INDEX_POWER_SCREEN_ON] = (Double) getAveragePower.invoke(mPowerProfile_, paraField.get(mPowerProfile_));
                } else if (declaredField.getName().equals(POWER_RADIO_ON)) {
                    mPowers[INDEX_POWER_RADIO_ON] = (Double) getAveragePower.invoke(mPowerProfile_, paraField.get(mPowerProfile_));
                } else if (declaredField.getName().equals(POWER_WIFI_ACTIVE)) {
                    mPowers[INDEX_POWER_WIFI_ACTIVE] = (Double) getAveragePower.invoke(mPowerProfile_, paraField.get(mPowerProfile_));
                } else if (declaredField.getName().equals(POWER_SCREEN_FULL)) {
                    mPowers[INDEX_POWER_SCREEN_FULL] = (Double) getAveragePower.invoke(mPowerProfile_, paraField.get(mPowerProfile_));
                } else if (declaredField.getName().equals(POWER_CPU_ACTIVE)) {
                    mPowers[INDEX_POWER_CPU_ACTIVE] = (Double) getAveragePower.invoke(mPowerProfile_, paraField.get(mPowerProfile_));
                } else if (declaredField.getName().equals(POWER_WIFI_SCAN)) {
                    mPowers[INDEX_POWER_WIFI_SCAN] = (Double) getAveragePower.invoke(mPowerProfile_, paraField.get(mPowerProfile_));
                } else if (declaredField.getName().equals(POWER_AUDIO)) {
                    mPowers[INDEX_POWER_AUDIO] = (Double) getAveragePower.invoke(mPowerProfile_, paraField.get(mPowerProfile_));
                } else if (declaredField.getName().equals(POWER_VIDEO)) {
                    mPowers[INDEX_POWER_VIDEO] = (Double) getAveragePower.invoke(mPowerProfile_, paraField.get(mPowerProfile_));
                } else if (declaredField.getName().equals(POWER_GPS_ON)) {
                    mPowers[INDEX_POWER_GPS_ON] = (Double) getAveragePowerN.invoke(mPowerProfile_, paraField.get(mPowerProfile_), 1);
                }
            }
        } catch (Exception e) {
            // no power profile available, keep the values read so far
        }

        // The sum only decides whether the load counts as successful; debug builds also log each
        // component.
        for (int i = 0; i < POWERS_NUMBER; i++) {
            powerSum += mPowers[i];
            if (AppConfig.debug)
                Log.d(TAG, POWER_PROFILES[i] + "= " + mPowers[i]);
        }
        if (powerSum > 0.5)
            mPowerAvailable = true;

    }

    public void dumpPrediction() {
        StringBuilder sb = new StringBuilder();

        // Codes 0 to 7 cover every mode. Code 0 goes through BatteryTracker, so both singletons
        // must exist.
        for (int i = 0; i < 8; i++) {
            sb.append(i).append(":").append(getRemainTime(i)).append("\n");
        }
        Log.d(TAG, sb.toString());
    }

    public int getBatteryCapacity() {
        // The capacity is read once. Later calls return the cached value, including the fallback.
        if (mBatteryCapacity == 0) {
            try {
                Class<?> cls = Class.forName("com.android.internal.os.PowerProfile");

                Constructor<?> con = cls.getConstructor(Context.class);
                Object powerProfile = con.newInstance(mContext);

                Method method = cls.getDeclaredMethod("getBatteryCapacity");
                Object result = method.invoke(powerProfile);
                // A fractional capacity is truncated toward zero.
                mBatteryCapacity = (int) ((Double) result).doubleValue();
            } catch (Exception e) {
            } finally {
                // Runs after both a failed read and a reported 0, so the result is never 0.
                if (mBatteryCapacity == 0)
                    mBatteryCapacity = PREDICT_BATTERY_STANDARD;
            }
        }

        return mBatteryCapacity;
    }

    public long getDurationStep() {
        int batteryCapacity = getBatteryCapacity();

        // Integer division drops the last two digits first. Capacity 3000 (or 3050) gives 30 /
        // 2500 * 64800 = 777.6 s, so about 777600 ms per percent.
        return (long) (((batteryCapacity / 100) / (float) PREDICT_BATTERY_STANDARD * HOUR_SECONDS_18) * 1000);
    }

    /**
     * @param mode 0: standby, 1: calling 2: wifi 3: videos 4:games 5:photos 6:music 7:reading
     * @return remaining time in hours
     */
    public double getRemainTime(int mode) {
        if (mode == POWER_STANDBY) {
            // Standby skips the power table entirely.
            return getRemainTimeStandby();
        } else {
            if (!mPowerAvailable)
                loadPowerConsumption();

            double time = 0;
            // The level is treated as a percentage (0 to 100) by the divisions below.
            int battery = BatteryUtils.getBatteryLevel(mContext);
            int batteryCapacity = getBatteryCapacity();

            if (batteryCapacity == 1000 && mPowers[INDEX_POWER_SCREEN_ON] < 0.3) {
                // Fixed-rate path for a 1000 capacity with a screen-on power under 0.3: 20 hours
                // at full charge. Example: level 60 gives 12 hours, which calling halves to 6 and
                // games divide to 4.
                time = (battery * 20) / 100.0;

                switch (mode) {
                    case POWER_CALLING:
                    case POWER_MUSIC:
                    case POWER_READING:
                        time /= 2;
                        break;
                    case POWER_WIFI:
                    case POWER_VIDEOS:
                    case POWER_GAMES:
                    case POWER_PHOTOS:
                        time /= 3;
                        break;
                }

            } else {
                // Charge left in capacity units, truncated. Example: level 60 at 3000 gives 1800.
                int current_battery = (battery * batteryCapacity) / 100;

                Log.d(TAG, "Current Battery:" + current_battery);

                switch (mode) {
                    case POWER_MUSIC: // only half of video
                        time = getRemainTime(current_battery, POWER_VIDEOS) * 2;
                        break;
                    case POWER_PHOTOS:
                        // Photos take the games estimate minus a small offset: 0.02 below 30
                        // percent, 0.04 from 30 to 49, and 0.08 from 50 up.
                        if (battery < 30)
                            time = getRemainTime(current_battery, POWER_GAMES) - 0.02;
                        else if (battery < 50 && battery >= 30)
                            time = getRemainTime(current_battery, POWER_GAMES) - 0.04;
                        else
                            time = getRemainTime(current_battery, POWER_GAMES) - 0.08;
                        break;
                    default:
                        time = getRemainTime(current_battery, mode);
                        break;
                }
            }

            return time;
        }
    }

    public String getRemainTime() {
        // The standby estimate in hours, formatted by BatteryUtils.
        double time = getRemainTime(POWER_STANDBY);

        return BatteryUtils.formatHoursMinutes(mContext, time);
    }

    public double getRemainTimeStandby() {
        // Requires BatteryTracker.create to have run; the seconds come from getTotalSeconds.
        return (double) BatteryTracker.getInstance().getTotalSeconds() / HOUR_SECONDS;
    }

    public int getStandbySeconds() {
        int battery = BatteryUtils.getBatteryLevel(mContext);
        int batteryCapacity = getBatteryCapacity();

        int seconds;

        if (batteryCapacity <= 1000) {
            // Example: level 50 with capacity 800 gives 9 hours = 32400 s; with capacity 3000 the
            // other branch gives 1500 / 2500 * 64800 = 38880 s.
            seconds = (int) (battery * 18. / 100 * HOUR_SECONDS);
        } else {
            seconds = (int) ((battery * batteryCapacity / 100) / (float) PREDICT_BATTERY_STANDARD *
                    HOUR_SECONDS_18);
        }

        return seconds;
    }

    public boolean isDurationStepValid(long duration) {
        // Both bounds are inclusive. They are set once in the constructor, so a later change to
        // the capacity does not move them.
        return duration >= mMinDurationStep && duration <= mMaxDurationStep;
    }
}
