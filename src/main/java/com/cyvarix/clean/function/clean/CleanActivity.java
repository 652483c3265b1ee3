/*
 * Junk-clean screen that hands view work to CleanPresenter and reads scan state from the shared
 * JunkCleaner. onCreate picks one of three starts: a recent clean goes straight to the result
 * view; ready scan data fills the list; otherwise a scan begins alongside a counting animation. It
 * also counts visits, loads the "cache_return" ad on start, may show it when leaving, and calls
 * the cleaner's stopTask(false) on every stop.
 */
package com.cyvarix.clean.function.clean;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.android.gms.R;
import com.cyvarix.clean.BaseActivity;
import com.cyvarix.clean.utils.ShortcutHelper;
import com.cyvarix.core.clean.JunkCleaner;
import com.cyvarix.core.prefs.SettingsPrefs;
import com.cyvarix.publisher.AdManager;

public class CleanActivity extends BaseActivity {
    private CleanPresenter presenter;
    private JunkCleaner cleanManager;

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.toolbar_cleaning));
        setSupportActionBar(toolbar);
        setupActionBar();
    }

    /**
     * applyExitAnimation runs only when no "cache_return" ad is shown.
     */
    private void finishWithAd() {
        AdManager manager = AdManager.getInstance();
        if (manager.isAdReady("cache_return")) {
            // The ad is shown first and finish follows, so the exit animation is skipped in this
            // branch.
            manager.showAd(this, "cache_return");
            finish();
        } else {
            finish();
            applyExitAnimation();
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass handles the back key before finishWithAd decides about the ad.
        super.onBackPressed();
        finishWithAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_cache_clean);
        initToolbar();
        // initViews must run before any other presenter call, because it looks up every view and
        // the cleaner those calls use.
        presenter = new CleanPresenter(this);
        presenter.initViews();
        cleanManager = JunkCleaner.getInstance();
        if (cleanManager.wasCleanedRecently()) {
            presenter.showResult();
        } else {
            // Either finished scan result is enough to show sizes without scanning again.
            if (cleanManager.isRecentScanReady() || cleanManager.isScanReady()) {
                presenter.refreshSize();
            } else {
                cleanManager.startScan();
                presenter.startSizeAnimation();
            }
            SettingsPrefs preferences = SettingsPrefs.getInstance();
            // Starts at 1 on the first counted visit; visits that go straight to the result are
            // never counted.
            int count = preferences.getInt("use_junk_clean_time", 0) + 1;
            preferences.putInt("use_junk_clean_time", count);
            // 第三次使用时创建快捷方式
            if (count == 3)
                ShortcutHelper.createShortcut(this, 0, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the presenter from EventBus and stops its animations so no late event or
        // animation end touches this finished screen.
        presenter.release();
        AdManager.getInstance().destroyAd("cache_result");
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // The toolbar Up button cancels the cleaner task before leaving; the back key does
            // not.
            cleanManager.cancelTask();
            finishWithAd();
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdManager.getInstance().loadAd(this, "cache_return");
    }

    @Override
    protected void onStop() {
        super.onStop();
        cleanManager.stopTask(false);
    }
}
