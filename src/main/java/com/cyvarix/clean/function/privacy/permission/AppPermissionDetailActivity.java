/*
 * Shows which sensitive permissions one app requests, and offers uninstall and app-settings
 * buttons for it. The package name comes from the "package_name" extra in onCreate. Its AppInfo
 * drives the icon and decides which permission rows and group sections are visible. The stored
 * package name is reused by the settings button and by onResume, which closes the screen once the
 * app is no longer installed.
 */
package com.cyvarix.clean.function.privacy.permission;

import android.Manifest;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.R;
import com.cyvarix.clean.BaseActivity;
import com.cyvarix.core.app.AppInfo;
import com.cyvarix.core.app.AppPermissionHelper;
import com.cyvarix.core.app2.AppUtils;

import java.util.List;

public class AppPermissionDetailActivity extends BaseActivity {

    /**
     * Stays null when the extra is missing, which disables both the settings button action and the
     * install check in onResume.
     */
    private String packageName;

    /**
     * Load app info for later use.
     */
    private void loadAppInfo() {
        Bundle bundle = getIntent().getExtras();
        // Without extras or a package name, the method returns before bindAppInfo, so the layout
        // keeps its default icon and rows.
        if (bundle == null) {
            return;
        }

        String pkgName = bundle.getString("package_name");
        if (pkgName == null) {
            return;
        }

        packageName = pkgName;

        AppPermissionHelper manager = AppPermissionHelper.getInstance();
        // Looked up by package through AppPermissionHelper; bindAppInfo reads its applicationInfo,
        // packageName and permissions.
        AppInfo info = manager.getAppInfo(this, pkgName);

        bindAppInfo(info);
    }

    public void bindAppInfo(final AppInfo appInfo) {
        ImageView imageView = findViewById(R.id.iv_permission_app_icon);
        imageView.setImageDrawable(appInfo.applicationInfo.loadIcon(getPackageManager()));

        findViewById(R.id.btn_uninstall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the package name stored in the AppInfo, while the settings button below
                // uses the field set in loadAppInfo.
                AppUtils.uninstallApp(AppPermissionDetailActivity.this, appInfo.packageName);
            }
        });

        findViewById(R.id.btn_open_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (packageName != null) {
                    AppPermissionHelper manager = AppPermissionHelper.getInstance();
                    manager.openAppSettings(AppPermissionDetailActivity.this, packageName);
                }
            }
        });

        TextView sendSms = findViewById(R.id.tv_perm_send_sms);
        TextView callPhone = findViewById(R.id.tv_perm_call_phone);
        TextView readSms = findViewById(R.id.tv_perm_read_sms);
        TextView readCallLog = findViewById(R.id.tv_perm_read_call_log);
        TextView readContacts = findViewById(R.id.tv_perm_read_contacts);

        TextView location = findViewById(R.id.tv_perm_location);
        TextView changeWifi = findViewById(R.id.tv_perm_change_wifi);
        TextView openBluetooth = findViewById(R.id.tv_perm_bluetooth);

        LinearLayout phoneCallLayout = findViewById(R.id.ll_permission_call);
        LinearLayout phoneDataLayout = findViewById(R.id.ll_permission_data);
        LinearLayout networkLayout = findViewById(R.id.ll_permission_network);

        // Each check is an exact string match against the app's requested permissions. Only
        // ACCESS_FINE_LOCATION counts for location, and only BLUETOOTH counts for Bluetooth.
        List<String> permissions = appInfo.permissions;
        boolean hasSendSms = permissions.contains(Manifest.permission.SEND_SMS);
        boolean hasCallPhone = permissions.contains(Manifest.permission.CALL_PHONE);
        boolean hasReadSms = permissions.contains(Manifest.permission.READ_SMS);
        boolean hasReadCallLog = permissions.contains(Manifest.permission.READ_CALL_LOG);
        boolean hasReadContacts = permissions.contains(Manifest.permission.READ_CONTACTS);
        boolean hasLocation = permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION);
        boolean hasChangeWifi = permissions.contains(Manifest.permission.CHANGE_WIFI_STATE);
        boolean hasOpenBluetooth = permissions.contains(Manifest.permission.BLUETOOTH);

        // Each row is set both ways, so its visibility always follows the current AppInfo.
        sendSms.setVisibility(hasSendSms ? View.VISIBLE: View.GONE);
        callPhone.setVisibility(hasCallPhone ? View.VISIBLE: View.GONE);
        readSms.setVisibility(hasReadSms ? View.VISIBLE: View.GONE);
        readCallLog.setVisibility(hasReadCallLog ? View.VISIBLE: View.GONE);
        readContacts.setVisibility(hasReadContacts ? View.VISIBLE: View.GONE);

        location.setVisibility(hasLocation ? View.VISIBLE: View.GONE);
        changeWifi.setVisibility(hasChangeWifi ? View.VISIBLE: View.GONE);
        openBluetooth.setVisibility(hasOpenBluetooth ? View.VISIBLE: View.GONE);

        // Group sections are only ever hidden here, never made visible; a section stays as the
        // layout declares it when any of its permissions is present. For example, an app with only
        // CALL_PHONE keeps the call section and shows just its call row.
        if (!hasSendSms && !hasCallPhone) {
            phoneCallLayout.setVisibility(View.GONE);
        }

        // This section is kept if the app requests any of call log, contacts, SMS reading or fine
        // location.
        if (!hasReadCallLog && !hasReadContacts && !hasReadSms && !hasLocation) {
            phoneDataLayout.setVisibility(View.GONE);
        }

        // This section is kept when the app requests either Wi-Fi change or Bluetooth.
        if (!hasChangeWifi && !hasOpenBluetooth) {
            networkLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_permission_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupActionBar();

        // Must follow setContentView, because bindAppInfo looks up its views in this layout.
        loadAppInfo();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (packageName != null) {
            AppPermissionHelper manager = AppPermissionHelper.getInstance();
            // If the app has been removed, for example through the uninstall button, returning to
            // this screen closes it.
            if (!manager.isInstalled(this, packageName)) {
                finish();
            }
        }
    }
}
