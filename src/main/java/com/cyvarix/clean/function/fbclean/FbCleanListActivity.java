package com.cyvarix.clean.function.fbclean;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.cyvarix.clean.BaseActivity;
import com.cyvarix.clean.R;

/**
 * The Facebook clean rows; FbCleanListClickListener binds them and opens the gallery.
 */
public class FbCleanListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fb_clean);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setupActionBar();
        new FbCleanListClickListener(this).bindViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
