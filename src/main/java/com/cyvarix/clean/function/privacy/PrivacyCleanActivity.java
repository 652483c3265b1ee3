/*
 * Hosts the privacy scan screen and hands all view work to a PrivacyCleanPresenter. The presenter
 * is bound in onCreate and refreshed on every resume. The native ad it shows under the
 * "privacy_result" key is destroyed with the activity.
 */
package com.cyvarix.clean.function.privacy;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.android.gms.R;
import com.cyvarix.clean.BaseActivity;
import com.cyvarix.publisher.AdManager;

public class PrivacyCleanActivity extends BaseActivity {

    private PrivacyCleanPresenter presenter;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        applyExitAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy_clean);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupActionBar();

        // The presenter looks up views through this activity, so it must be bound after
        // setContentView.
        presenter = new PrivacyCleanPresenter(this);
        presenter.bindViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This is the same key that bindViews passes to showNativeAd.
        AdManager.getInstance().destroyAd("privacy_result");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                applyExitAnimation();
                break;
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs after onCreate, so bindViews has already set every view that refresh uses.
        presenter.refresh();
    }
}
