/*
 * Shows a tutorial video in an embedded web view: start opens the screen with a "from" tag,
 * onCreate logs that tag and loads the embed page, and the toolbar's home button leaves through
 * navigateBack.
 */
package com.cyvarix.clean.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

import com.analytics.EventTracker;
import com.cyvarix.clean.BaseActivity;
import com.cyvarix.clean.R;

/**
 * Plays the swipe tutorial video in the app when no YouTube player is installed.
 */
public class PlayVideoActivity extends BaseActivity {

    /**
     * from names the screen that asked for the video, for the event log.
     */
    public static void start(Activity activity, String from) {
        Intent intent = new Intent(activity, PlayVideoActivity.class);
        // onCreate reads this extra for the entry event; when the screen is opened some other way,
        // getStringExtra returns null.
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupActionBar();
        EventTracker.getInstance().logEvent(this, "video", "entry", getIntent().getStringExtra("from"));

        WebView webView = findViewById(R.id.web_video);
        // The embed page's player runs on JavaScript; without it the video does not play.
        webView.getSettings().setJavaScriptEnabled(true);
        // The same video NavigationHelper asks the YouTube app for.
        webView.loadUrl("https://www.youtube.com/embed/maAqubYEgN4");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow reports android.R.id.home; returning true marks the tap handled
        // so no other handler acts on it.
        if (item.getItemId() == android.R.id.home) {
            navigateBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
