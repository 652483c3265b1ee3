/*
 * Hosts the storage summary screen and hands the view work to a StorageStatsHelper, which binds
 * the views, computes the figures and opens the per-category screens. onCreate must call bindViews
 * before refresh, because refresh writes to the views that bindViews looks up. Returning from
 * those screens triggers a refresh: request 66 only when the child reports result 88, and request
 * 606 on any result.
 */
package com.cyvarix.clean.function.storage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.android.gms.R;
import com.cyvarix.clean.BaseActivity;

public class StorageActivity extends BaseActivity {

    private StorageStatsHelper statsHelper;
    public Toolbar toolbar;

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupActionBar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 66 && resultCode == 88 && statsHelper != null) {
            statsHelper.refresh();
        }
        if (requestCode == 606 && statsHelper != null) {
            statsHelper.refresh();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // The exit animation is applied after finish, in the same way as for the toolbar home
        // button.
        applyExitAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage);
        initToolbar();

        statsHelper = new StorageStatsHelper(this);
        statsHelper.bindViews();
        statsHelper.refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the endless icon animation that bindViews started.
        statsHelper.stopIconAnimation();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            applyExitAnimation();
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
