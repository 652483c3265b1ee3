/*
 * Lists the installed apps that request one permission group, with sensitive apps ahead of the
 * rest. The group index arrives as the "permission" extra and selects both the title and the
 * filter. onCreate builds the list and the adapter, and onResume rebuilds the same list so that
 * changes to installed apps show up.
 */
package com.cyvarix.clean.function.privacy.permission;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gms.R;
import com.cyvarix.clean.BaseActivity;
import com.cyvarix.clean.function.privacy.permission.adapter.AppPermissionAdapter;
import com.cyvarix.core.app.AppInfo;
import com.cyvarix.core.app.AppPermissionComparator;
import com.cyvarix.core.app.AppPermissionHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PermissionDetailActivity extends BaseActivity {

    private TextView titleView;

    private RecyclerView recyclerView;

    private AppPermissionAdapter adapter;

    private AppPermissionHelper permissionManager;

    /**
     * Stays 0 when no extras are passed; bundle.getInt also gives 0 when the "permission" key is
     * absent.
     */
    private int permissionType;

    /**
     * Indexed by permissionType, so valid types are 0 to 5 in this order: phone, SMS, contacts,
     * location, network, Bluetooth.
     */
    private static final int[] permissionLabels = new int[] {
            R.string.permission_phone_desc, R.string.permission_sms_desc,
            R.string.permission_contact_desc, R.string.permission_location_desc,
            R.string.permission_network_desc, R.string.permission_bluetooth_desc
    };

    /**
     * Shows the apps that request the given permission group, sensitive ones first.
     *
     * @param permissionType index of the permission group
     */
    private void showPermission(int permissionType) {
        titleView.setText(permissionLabels[permissionType]);

        // get installed apps
        List<AppInfo> apps = permissionManager.getInstalledApps(this, true);
        // filter apps by permission that the app request
        apps = permissionManager.filterByPermissionGroup(this, apps, permissionType);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        List<AppInfo> highAppInfoList = new ArrayList<>();
        List<AppInfo> otherAppInfoList = new ArrayList<>();
        // Splits the apps on the sensitive flag so that each part is sorted on its own. For
        // example, A (sensitive), B, C (sensitive) ends as A and C in comparator order, followed
        // by B.
        for (AppInfo info: apps) {
            if (info.sensitive) {
                highAppInfoList.add(info);
            } else {
                otherAppInfoList.add(info);
            }
        }

        Collections.sort(highAppInfoList, new AppPermissionComparator());
        Collections.sort(otherAppInfoList, new AppPermissionComparator());

        // Rewrites the list returned by filterByPermissionGroup in place, with the sensitive part
        // first.
        apps.clear();
        apps.addAll(highAppInfoList);
        apps.addAll(otherAppInfoList);

        recyclerView.setLayoutManager(layoutManager);

        // create and set up adapter to display
        adapter = new AppPermissionAdapter(this);
        // The adapter is attached before it gets its data, and onResume reuses this same adapter.
        recyclerView.setAdapter(adapter);
        adapter.setApps(apps);
    }

    private void initViews() {
        permissionManager = AppPermissionHelper.getInstance();

        // set title
        titleView = findViewById(R.id.tv_permission_title);
        recyclerView = findViewById(R.id.rv_permission_detail);

        Bundle bundle = getIntent().getExtras();
        // Without extras, showPermission never runs, so the adapter stays null and onResume
        // queries the apps without showing them.
        if (bundle != null) {
            permissionType = bundle.getInt("permission");
            showPermission(permissionType);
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

        setContentView(R.layout.activity_permission_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupActionBar();

        // onResume runs right after this, so the list is built once here and once again on resume.
        initViews();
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

        // Repeats the same query, split and ordering as showPermission.
        List<AppInfo> apps = permissionManager.getInstalledApps(this, true);

        // refresh permission apps
        apps = permissionManager.filterByPermissionGroup(this, apps, permissionType);

        List<AppInfo> highAppInfoList = new ArrayList<>();
        List<AppInfo> otherAppInfoList = new ArrayList<>();
        for (AppInfo info: apps) {
            if (info.sensitive) {
                highAppInfoList.add(info);
            } else {
                otherAppInfoList.add(info);
            }
        }

        Collections.sort(highAppInfoList, new AppPermissionComparator());
        Collections.sort(otherAppInfoList, new AppPermissionComparator());

        apps.clear();
        apps.addAll(highAppInfoList);
        apps.addAll(otherAppInfoList);

        // The adapter is null only when onCreate found no extras.
        if (adapter != null) {
            adapter.setApps(apps);
        }
    }
}
