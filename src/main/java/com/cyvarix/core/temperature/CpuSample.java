/*
 * Holds a pair of cumulative CPU counters and turns two of them into a busy percentage. The last
 * in-range result is kept in a static field shared by all callers.
 */
package com.cyvarix.core.temperature;

public class CpuSample {
    public long idle;
    public long total;

    public static int lastUsage = 0;

    public CpuSample(long total, long idle) {
        this.total = total;
        this.idle = idle;
    }

    public static int computeUsage(CpuSample sample1, CpuSample sample2) {
        long totalDiff = sample2.total - sample1.total;
        long idleDiff = sample2.idle - sample1.idle;
        int usage = 0;
        if (totalDiff != 0) {
            // For example, a total change of 1000 with an idle change of 250 gives 75. A total
            // change of 0 gives 0.
            usage = (int) (100L - (100L * idleDiff) / totalDiff);
        }
        // A result outside 0–100 repeats the previous good value instead.
        if (usage < 0 || usage > 100) {
            usage = lastUsage;
        } else {
            lastUsage = usage;
        }
        return usage;
    }

    public CpuSample update(long total, long idle) {
        this.total = total;
        this.idle = idle;
        return this;
    }
}
