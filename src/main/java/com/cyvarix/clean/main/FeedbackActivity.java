package com.cyvarix.clean.main;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

import com.cyvarix.clean.BaseActivity;
import com.cyvarix.clean.R;

/**
 * Shows the feedback page, the one RateUsDialog opens in the browser.
 */
public class FeedbackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupActionBar();

        WebView webView = findViewById(R.id.web_feedback);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://community.example/feedback");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            navigateBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
