/*
 * Produces a temperature in whole degrees. It first tries a fixed list of kernel sensor files,
 * then derives a value from CPU usage in /proc/stat plus BatteryTracker's battery temperature.
 * While the static lastTemperature is below 1, the CPU path estimates from usage and stores that
 * base. Once the base is set, later calls reuse it with a small random adjustment instead.
 * getTemperature ties these steps together and substitutes a random 48–54 on any exception or
 * out-of-range result.
 */
package com.cyvarix.core.temperature;

import com.cyvarix.core.battery.BatteryTracker;
import com.cyvarix.core.prefs.FileUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Random;

public class TemperatureReader {
    private static float lastTemperature = 0.0F;
    private static TemperatureReader instance = null;

    private TemperatureReader() {
    }

    private int readSensorValue(String path) {
        int value = -1;
        // A null content leaves the result at -1.
        String content = FileUtils.readFile(path);
        if (content != null) {
            String[] parts = content.split("\\s");
            if (parts.length == 1) {
                // Values above 100 are in millidegrees
                if (Float.parseFloat(parts[0]) > 100.0F) {
                    // A single value above 100 is read as millidegrees, and the cast binds before
                    // the division, so 45600 becomes 45. With several tokens, the second token is
                    // parsed. A non-numeric token throws NumberFormatException, which reaches
                    // getTemperature's catch.
                    value = (int) Float.parseFloat(parts[0]) / 1000;
                } else {
                    value = (int) Float.parseFloat(parts[0]);
                }
            } else {
                value = (int) Float.parseFloat(parts[1]);
            }
        }
        return value;
    }

    public static synchronized TemperatureReader getInstance() {
        if (instance == null) {
            instance = new TemperatureReader();
        }
        return instance;
    }

    private CpuSample readCpuStat(CpuSample sample) {
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
            // The first line starts with "cpu" and two spaces, so split(" ") leaves an empty token
            // at index 1. Index 5 is therefore the idle counter, and the loop from 2 sums every
            // counter. On IOException the passed sample comes back unchanged.
            String[] parts = reader.readLine().split(" ");
            long idle = Long.parseLong(parts[5]);
            long total = 0;
            for (int i = 2; i < parts.length; i++) {
                total += Long.parseLong(parts[i]);
            }
            reader.close();
            sample = sample.update(total, idle);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sample;
    }

    /**
     * Tries the paths in list order and returns the first reading that TempLevel does not mark as
     * level 4, meaning above 10 and below 90. Returns -1 when no path gives such a reading.
     */
    private int scanSensors() {
        SensorPathIterator iterator = new SensorPathIterator();
        iterator.reset();
        while (iterator.hasNext()) {
            int temp = readSensorValue(iterator.next());
            if (TempLevel.isWarm(temp)) {
                return temp;
            }
        }
        return -1;
    }

    private float estimateFromCpu() {
        // Comparing against a zero sample makes usage the busy share of all CPU time since boot.
        // For example, 66 gives (66−30)/1.8 = 20, and 20 gives 5.
        int usage = CpuSample.computeUsage(new CpuSample(0L, 0L), readCpuStat(new CpuSample(0L, 0L)));
        int result;
        if (usage > 30) {
            result = (int) ((usage - 30) / 1.8);
        } else {
            result = usage / 4;
        }
        lastTemperature = result;
        return (int) (result + BatteryTracker.getInstance().getBatteryStatus().temperature);
    }

    private float compensateTemperature(int temp) {
        // The adjustment is below one degree either way and is truncated, so a positive temp stays
        // the same or drops by exactly 1. For example, with cpuLoad 30, 31 minus −0.3 gives 31.3,
        // which becomes 31, while 31 minus 0.05 gives 30.95, which becomes 30. The stored base
        // itself is never updated here.
        float cpuLoad = (float) (CpuSample.computeUsage(new CpuSample(0L, 0L), readCpuStat(new CpuSample(0L, 0L))) / 1.8);
        if (temp > cpuLoad) {
            if (temp - cpuLoad < 2.0F) {
                temp = (int) (temp - (Math.random() / 2.0 - 0.4));
            } else {
                temp = (int) (temp - (Math.random() / 2.0 + 0.1));
            }
        } else if (cpuLoad - temp < 2.0F) {
            temp = (int) (temp + (Math.random() / 2.0 - 0.4));
        } else {
            temp = (int) (temp + (Math.random() / 2.0 + 0.1));
        }
        return (int) (temp + BatteryTracker.getInstance().getBatteryStatus().temperature);
    }

    private class SensorPathIterator {
        /**
         * count must equal the length of paths. next still advances index when it throws past the
         * end.
         */
        private final int count = 17;
        private int index;
        private String[] paths = new String[]{
                "/sys/devices/system/cpu/cpu0/cpufreq/cpu_temp",
                "/sys/devices/system/cpu/cpu0/cpufreq/FakeShmoo_cpu_temp",
                "/sys/class/i2c-adapter/i2c-4/4-004c/temperature",
                "/sys/devices/platform/tegra-i2c.3/i2c-4/4-004c/temperature",
                "/sys/devices/platform/omap/omap_temp_sensor.0/temperature",
                "/sys/devices/platform/tegra_tmon/temp1_input",
                "/sys/kernel/debug/tegra_thermal/temp_tj",
                "/sys/devices/platform/s5p-tmu/temperature",
                "/sys/class/thermal/thermal_zone0/temp",
                "/sys/class/thermal/thermal_zone1/temp",
                "/sys/class/thermal/thermal_zone3/temp",
                "/sys/class/thermal/thermal_zone4/temp",
                "/sys/devices/virtual/thermal/thermal_zone0/temp",
                "/sys/class/hwmon/hwmon0/device/temp1_input",
                "/sys/devices/virtual/thermal/thermal_zone1/temp",
                "/sys/devices/platform/s5p-tmu/curr_temp",
                "/sys/class/hwmon/hwmonX/temp1_input"
        };

        private SensorPathIterator() {
        }

        private boolean hasNext() {
            return this.index < this.count;
        }

        private void reset() {
            this.index = 0;
        }

        public String next() {
            if (this.index >= this.count) {
                this.index++;
                throw new IndexOutOfBoundsException();
            }
            return this.paths[this.index++];
        }
    }

    public float toFahrenheit(int celsius) {
        return (float) (celsius * 1.8 + 32.0);
    }

    public int getTemperature() {
        int temp = 0;
        // nextInt(54) % 7 is 0–6, so the fallback is 48–54. It is drawn up front so that both the
        // catch and the range check can use it.
        int fallback = new Random().nextInt(54) % 7 + 48;
        try {
            int sensorTemp = scanSensors();
            if (sensorTemp > 0) {
                temp = sensorTemp;
            } else if (((int) lastTemperature) < 1) {
                temp = (int) estimateFromCpu();
            } else {
                temp = (int) compensateTemperature((int) lastTemperature);
            }
        } catch (Exception e) {
            temp = fallback;
        }
        // Results of 0 or below, or 90 and above, from any branch are replaced by the fallback.
        if (temp <= 0 || temp >= 90) {
            temp = fallback;
        }
        return temp;
    }
}
