/*
 * Gives subclasses helpers they call themselves: turning on Up in the support action bar and
 * leaving with a slide-out transition. overridePendingTransition has to follow finish() to apply
 * to that exit, which is why navigateBack keeps this order.
 */
package com.cyvarix.clean;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: the action bar's Up button and the exit step that follows finish().
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Shows the Up button on the toolbar given to setSupportActionBar.
     */
    protected void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Without a toolbar set first there is no action bar and the call does nothing.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Runs right after finish(): the screen slides out to the right.
     */
    protected void applyExitAnimation() {
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Leaves the screen: finish() and the exit animation.
     */
    protected void navigateBack() {
        finish();
        applyExitAnimation();
    }
}
