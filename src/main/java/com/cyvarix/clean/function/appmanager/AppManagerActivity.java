/*
 * Hosts the app manager screen. It sets up the toolbar, then hands the tabs, the package-removal
 * receiver and the background load to an AppManagerPresenter, and stops that receiver and load
 * again when the activity is destroyed.
 */
package com.cyvarix.clean.function.appmanager;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.android.gms.R;
import com.cyvarix.clean.BaseActivity;

public class AppManagerActivity extends BaseActivity {

    private AppManagerPresenter presenter;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        navigateBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_manager);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setupActionBar();

        // Created after setContentView because initViews looks its views up through this activity.
        presenter = new AppManagerPresenter(this);
        presenter.registerInstallReceiver();
        presenter.initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling a load that is still running keeps it from ever reaching showPages on a
        // destroyed screen.
        presenter.unregisterInstallReceiver();
        presenter.cancelLoad();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            navigateBack();
        }

        // Every item counts as handled, not only home.
        return true;
    }
}
