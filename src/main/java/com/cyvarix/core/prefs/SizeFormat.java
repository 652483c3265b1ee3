/*
 * Turns a byte count into a number and a unit by repeated division by 1024, then formats the
 * number with a DecimalFormat pattern.
 */
package com.cyvarix.core.prefs;

import java.text.DecimalFormat;

/**
 * Byte sizes as text. The unit is always two letters (KB, MB, GB, TB) with no space before it,
 * so "12.5MB" splits into "12.5" and "MB"; sizes under 1 KB are shown as a fraction of a KB.
 */
public class SizeFormat {

    private static final String[] UNITS = {"KB", "MB", "GB", "TB"};

    public static String formatSize(long bytes) {
        return formatSizeWithPattern(bytes, "#0.0");
    }

    public static String formatSizeWithPattern(long bytes, String pattern) {
        String[] parts = formatSizeParts(bytes, pattern);
        return parts[0] + parts[1];
    }

    /**
     * Returns {number, unit}, the number formatted with the given DecimalFormat pattern.
     */
    public static String[] formatSizeParts(double bytes, String pattern) {
        // Dividing once before the loop makes KB the smallest unit: 512 bytes gives 0.5, shown as
        // "0.5KB".
        double value = bytes / 1024;
        int unit = 0;
        // The bound stops at TB, so anything larger stays there with a number of 1024 or more;
        // 13107200 bytes runs 12800 KB, then 12.5 MB.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // DecimalFormat uses the default locale's symbols, so the decimal separator may be a
        // comma.
        return new String[]{new DecimalFormat(pattern).format(value), UNITS[unit]};
    }
}
