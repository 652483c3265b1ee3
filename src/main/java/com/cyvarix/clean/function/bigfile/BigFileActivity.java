/*
 * Hosts the big-file cleaning screen and hands its work to a BigFilePresenter. The activity
 * creates the presenter in onCreate, passes it activity results and releases it in onDestroy.
 */
package com.cyvarix.clean.function.bigfile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.android.gms.R;
import com.cyvarix.clean.BaseActivity;
import com.cyvarix.publisher.AdManager;

public class BigFileActivity extends BaseActivity {
    private BigFilePresenter presenter;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the presenter reload its list when the folder screen returns RESULT_OK
        // for request code 666.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_file);
        presenter = new BigFilePresenter(this);
        // init runs before the toolbar is set up; it binds every view and starts the scan.
        presenter.init();
        super.setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setupActionBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.release();
        // Uses the same key the presenter passes to showNativeAd, so the ad is torn down with the
        // screen.
        AdManager.getInstance().destroyAd("bigfile_result");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Every menu item is reported as handled, not only home, which closes the screen.
        return true;
    }
}
