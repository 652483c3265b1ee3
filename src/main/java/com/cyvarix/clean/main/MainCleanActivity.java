package com.cyvarix.clean.main;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.cyvarix.clean.BaseActivity;
import com.cyvarix.clean.R;
import com.cyvarix.clean.function.card.CardManager;
import com.cyvarix.core.score.HealthScoreManager;

/**
 * The health check: MainCleanAnimator plays the scan and shows the results.
 */
public class MainCleanActivity extends BaseActivity {

    private MainCleanAnimator animator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_clean);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupActionBar();

        // A check fixes what the last health scan found; within 5 minutes of the last check only
        // the results are shown.
        if (!CardManager.wasRecentlyRun("last_main_clean")) {
            HealthScoreManager.getInstance().cleanAll(this);
        }
        animator = new MainCleanAnimator(this);
        animator.initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            navigateBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        animator.cancelAnimations();
    }
}
