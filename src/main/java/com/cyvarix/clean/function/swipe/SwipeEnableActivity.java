/*
 * Settings screen for swipe. Tapping the enable row flips the stored "enable_swipe" flag, and the
 * checkbox and SwipeManager follow the new value. The tutorial row hands off to NavigationHelper
 * with the "swipeSetting" tag. A non-OK result for request code 123 starts PlayVideoActivity with
 * that same tag.
 */
package com.cyvarix.clean.function.swipe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.google.android.gms.R;
import com.cyvarix.clean.BaseActivity;
import com.cyvarix.clean.main.PlayVideoActivity;
import com.cyvarix.clean.utils.NavigationHelper;
import com.cyvarix.core.prefs.SettingsPrefs;
import com.elvodex.SwipeManager;

public class SwipeEnableActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.cyvarix.clean.R.layout.activity_swipe_setting);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupActionBar();
        setupViews();
    }

    private void setupViews() {
        final SwipeManager swipeManager = SwipeManager.getInstance();
        final SettingsPrefs prefs = SettingsPrefs.getInstance();
        final CheckBox checkBox = findViewById(com.cyvarix.clean.R.id.check_box_swipe);
        // The checkbox only mirrors the stored flag, which defaults to off. The row listener below
        // is what changes it.
        checkBox.setChecked(prefs.getBoolean("enable_swipe", false));
        RelativeLayout enableLayout = findViewById(com.cyvarix.clean.R.id.layout_swipe_enable);
        enableLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the preference on every click rather than the checkbox state, so the
                // stored value is what gets negated. It then writes the same negated value to the
                // preference, the checkbox and the manager, keeping all three in step.
                boolean enabled = prefs.getBoolean("enable_swipe", false);
                prefs.putBoolean("enable_swipe", !enabled);
                checkBox.setChecked(!enabled);
                swipeManager.setSwipeEnabled(!enabled);
            }
        });
        RelativeLayout layoutTutorialVideo = findViewById(com.cyvarix.clean.R.id.layout_tutorial_video);
        layoutTutorialVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationHelper.openTutorialVideo(SwipeEnableActivity.this, "swipeSetting");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up/home item closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so none is passed on to the superclass.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK for request 123, such as a cancel, starts the video
        // screen with the "swipeSetting" tag.
        if (requestCode == 123) {
            if (resultCode != Activity.RESULT_OK) {
                PlayVideoActivity.start(this, "swipeSetting");
            }
        }
    }
}
