/*
 * Builds the presenter, lets it set up the views, then turns on Up; both back and Up save the
 * cooling state before closing with the slide-out transition.
 */
package com.cyvarix.clean.function.cpu;

import android.os.Bundle;
import android.view.MenuItem;

import com.cyvarix.clean.BaseActivity;
import com.cyvarix.clean.R;
import com.cyvarix.publisher.AdManager;

/**
 * Screen hosting the CPU cooling flow. CpuCoolPresenter owns its views and animations.
 */
public class CPUCoolActivity extends BaseActivity {
    private CpuCoolPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_cool);
        presenter = new CpuCoolPresenter(this);
        // initView sets the toolbar as the action bar.
        presenter.initView();
        setupActionBar();
    }

    @Override
    public void onBackPressed() {
        // The result must be set before finish sends it.
        presenter.saveCoolInfo();
        // super.onBackPressed finishes the activity, so the exit animation follows it as
        // BaseActivity requires.
        super.onBackPressed();
        applyExitAnimation();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            presenter.saveCoolInfo();
            finish();
            applyExitAnimation();
        }
        // Returns true for every item, so any menu item is treated as handled even when it is not
        // Up.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.cancelAnimations();
        // Frees the ad shown for the "cpu_result" placement along with the screen.
        AdManager.getInstance().destroyAd("cpu_result");
    }
}
