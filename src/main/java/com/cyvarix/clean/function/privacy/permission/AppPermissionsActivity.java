/*
 * Hosts the two permission tabs and leaves their setup to a PermissionTabsController. The
 * controller finds the tab bar and pager in this activity, so it is set up in onCreate after the
 * layout is set. It is released in onDestroy.
 */
package com.cyvarix.clean.function.privacy.permission;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.android.gms.R;
import com.cyvarix.clean.BaseActivity;

public class AppPermissionsActivity extends BaseActivity {

    private PermissionTabsController tabController;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        applyExitAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_permission);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupActionBar();

        tabController = new PermissionTabsController(this);
        tabController.setupTabs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tabController.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                applyExitAnimation();
                break;
        }

        // Every menu item is reported as handled, including items that no case above matches.
        return true;
    }
}
