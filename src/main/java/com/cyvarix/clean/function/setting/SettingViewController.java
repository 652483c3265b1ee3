/*
 * Binds the settings screen's rows and checkboxes to values in SettingsPrefs and keeps the two in
 * step as the user taps. bindViews must run first, once the activity's layout is set, because it
 * looks up every view field the other methods use; it then shows the stored temperature unit and
 * restores each checkbox. Checkbox changes arrive in onCheckedChanged, which maps the box's id to
 * its preference key, applies any immediate notification effect and stores the new state. Row
 * clicks arrive in onClick, which either creates a home-screen shortcut or opens the temperature
 * unit dialog.
 */
package com.cyvarix.clean.function.setting;

import android.support.annotation.IdRes;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.R;
import com.cyvarix.clean.dialog.RadioGroupDialog;
import com.cyvarix.clean.function.notification.NotificationUtils;
import com.cyvarix.clean.utils.ShortcutHelper;
import com.cyvarix.core.battery.BatteryTracker;
import com.cyvarix.core.prefs.SettingsPrefs;

public class SettingViewController implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Owning activity, used for view lookups, resources, notifications and shortcuts; the
     * controller holds no views until bindViews runs.
     */
    private SettingActivity activity;
    private CheckBox notificationToolbarCheck;
    private CheckBox phoneBoostCheck;
    private CheckBox cpuCoolerCheck;
    private CheckBox apkInstallCheck;
    private CheckBox apkRemoveCheck;
    private CheckBox chargingLeftCheck;
    private CheckBox junkCleanCheck;
    /**
     * Label for the current temperature unit, written by bindViews and by setTemperatureUnit after
     * a dialog choice.
     */
    private TextView unitText;

    SettingViewController(SettingActivity activity) {
        this.activity = activity;
    }

    /**
     * Saves the choice and updates the label together, so after a dialog pick the label matches
     * the stored is_fahrenheit value.
     */
    private void setTemperatureUnit(String unit, boolean isFahrenheit) {
        SettingsPrefs.getInstance().putBoolean("is_fahrenheit", isFahrenheit);
        unitText.setText(unit);
    }

    /**
     * Defaults differ by key: the APK install reminder starts off and every other switch starts
     * on. bindViews attaches the listeners before calling this, so a restored value that differs
     * from a box's current state fires onCheckedChanged. That writes the same value back and, for
     * the toolbar box, shows or cancels its notification.
     */
    private void restoreSwitches() {
        notificationToolbarCheck.setChecked(SettingsPrefs.getInstance().getBoolean("is_open_notification_toolbar_toggle", true));
        phoneBoostCheck.setChecked(SettingsPrefs.getInstance().getBoolean("is_open_phone_boost_reminder", true));
        cpuCoolerCheck.setChecked(SettingsPrefs.getInstance().getBoolean("is_open_cpu_cooler_reminder", true));
        apkInstallCheck.setChecked(SettingsPrefs.getInstance().getBoolean("is_open_apk_install_reminder", false));
        apkRemoveCheck.setChecked(SettingsPrefs.getInstance().getBoolean("is_open_apk_remove_reminder", true));
        chargingLeftCheck.setChecked(SettingsPrefs.getInstance().getBoolean("is_open_charging_left_reminder", true));
        junkCleanCheck.setChecked(SettingsPrefs.getInstance().getBoolean("is_open_junk_clean_reminder", true));
    }

    private void showUnitDialog() {
        // Reads the stored unit with the same Fahrenheit default that bindViews uses, so the
        // dialog opens on the option the label already shows.
        boolean isFahrenheit = SettingsPrefs.getInstance()
                .getBoolean("is_fahrenheit", true);

        new RadioGroupDialog(activity)
                .setCheckedListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, @IdRes int checked) {
                        // Any other radio id is ignored, leaving both the preference and the label
                        // unchanged.
                        switch (checked) {
                            case R.id.setting_radio_celsius: {
                                String unit = activity.getResources().getString(R.string.setting_temp_unit_celsius);
                                setTemperatureUnit(unit, false);
                                break;
                            }

                            case R.id.setting_radio_fahrenheit: {
                                String unit = activity.getResources().getString(R.string.setting_temp_unit_fahrenheit);
                                setTemperatureUnit(unit, true);
                                break;
                            }
                        }
                    }
                })
                .setSelectedOption(isFahrenheit)
                .show();
    }

    /**
     * Must be called after the activity's content view is set, since every lookup here assumes the
     * views exist and the other methods dereference the fields filled in here.
     */
    public void bindViews() {
        LinearLayout createDesktopBooster = activity.findViewById(R.id.desktop_booster_layout);
        LinearLayout createDesktopCpuCooler = activity.findViewById(R.id.desktop_cpu_cooler_layout);
        LinearLayout createDesktopPhoneBoost = activity.findViewById(R.id.desktop_phone_boost_layout);

        createDesktopBooster.setOnClickListener(this);
        createDesktopCpuCooler.setOnClickListener(this);
        createDesktopPhoneBoost.setOnClickListener(this);

        LinearLayout temperatureUnit = activity.findViewById(R.id.temperature_unit_layout);
        unitText = activity.findViewById(R.id.temperature_unit_text);
        temperatureUnit.setOnClickListener(this);

        notificationToolbarCheck = activity.findViewById(R.id.notification_toolbar_checkbox);
        phoneBoostCheck = activity.findViewById(R.id.phone_boost_checkbox);
        cpuCoolerCheck = activity.findViewById(R.id.cpu_cooler_checkbox);
        apkInstallCheck = activity.findViewById(R.id.apk_install_checkbox);
        apkRemoveCheck = activity.findViewById(R.id.apk_remove_checkbox);
        chargingLeftCheck = activity.findViewById(R.id.charging_left_checkbox);
        junkCleanCheck = activity.findViewById(R.id.junk_clean_checkbox);

        notificationToolbarCheck.setOnCheckedChangeListener(this);
        phoneBoostCheck.setOnCheckedChangeListener(this);
        cpuCoolerCheck.setOnCheckedChangeListener(this);
        apkInstallCheck.setOnCheckedChangeListener(this);
        apkRemoveCheck.setOnCheckedChangeListener(this);
        chargingLeftCheck.setOnCheckedChangeListener(this);
        junkCleanCheck.setOnCheckedChangeListener(this);

        // With no stored value this shows Fahrenheit, matching the default in showUnitDialog.
        if (SettingsPrefs.getInstance().getBoolean("is_fahrenheit", true)) {
            unitText.setText(activity.getResources().getString(R.string.setting_temp_unit_fahrenheit));
        } else {
            unitText.setText(activity.getResources().getString(R.string.setting_temp_unit_celsius));
        }

        restoreSwitches();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stays null only for an id not listed below; each listed box sets its own key before the
        // shared write at the end.
        String key = null;

        switch (buttonView.getId()) {
            case R.id.notification_toolbar_checkbox: {
                key = "is_open_notification_toolbar_toggle";
                // The toolbar switch acts at once as well as storing its flag: turning it on posts
                // the persistent notification again.
                if (!isChecked) {
                    // clear notification
                    NotificationUtils.cancelNotification(activity, 99);
                } else {
                    NotificationUtils.showFlagNoClearNotification(activity);
                }
                break;
            }

            case R.id.phone_boost_checkbox: {
                key = "is_open_phone_boost_reminder";
                break;
            }

            case R.id.cpu_cooler_checkbox: {
                key = "is_open_cpu_cooler_reminder";
                break;
            }

            case R.id.apk_install_checkbox: {
                key = "is_open_apk_install_reminder";
                break;
            }

            case R.id.apk_remove_checkbox: {
                key = "is_open_apk_remove_reminder";
                break;
            }

            case R.id.charging_left_checkbox: {
                key = "is_open_charging_left_reminder";
                // Turning the reminder on while the device is charging posts the charging
                // notification at once with the remaining-time text. Turning it off, or turning it
                // on while not charging, only stores the flag.
                BatteryTracker tracker = BatteryTracker.getInstance();
                boolean isCharging = tracker.isCharging();
                if (isChecked && isCharging) {
                    String remainTime = tracker.getRemainTimeDisplay();
                    NotificationUtils.showSomeFunctionNotification(activity, 15, remainTime, null, R.layout.noti_charging_alert);
                }
                break;
            }

            case R.id.junk_clean_checkbox: {
                key = "is_open_junk_clean_reminder";
                break;
            }
        }

        // Runs for every case, so after each change the preference matches the box, including
        // changes fired by restoreSwitches.
        SettingsPrefs.getInstance().putBoolean(key, isChecked);
    }

    @Override
    public void onClick(View v) {
        // The shortcut type passed is 0 for booster, 1 for CPU cooler and 2 for phone boost, as
        // in ShortcutHelper.
        switch (v.getId()) {
            case R.id.desktop_booster_layout: {
                ShortcutHelper.createShortcut(activity, 0, true);
                break;
            }

            case R.id.desktop_cpu_cooler_layout: {
                ShortcutHelper.createShortcut(activity, 1, true);
                break;
            }

            case R.id.desktop_phone_boost_layout: {
                ShortcutHelper.createShortcut(activity, 2, true);
                break;
            }

            // The unit row only opens the dialog; the chosen unit is saved by the dialog's
            // listener, not here.
            case R.id.temperature_unit_layout:
                showUnitDialog();
                break;
        }
    }
}
