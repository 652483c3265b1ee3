/*
 * Holds preference key names in one place, so every reader and writer of a setting uses the same
 * string.
 */
package com.cyvarix.core.prefs;

public class PrefKeys {

    /**
     * Shortest charge step per plug type, indexed by BatteryStatus.plugType: 0 AC, 1 USB,
     * 2 wireless.
     */
    public static final String[] stepKeys = {"charge_step_ac", "charge_step_usb", "charge_step_wireless"};

    /**
     * Time the app-reset tips screen was last shown.
     */
    public static final String resetNoticeTimeKey = "last_reset_notice_time";
}
