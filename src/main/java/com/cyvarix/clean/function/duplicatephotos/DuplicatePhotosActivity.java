/*
 * Hosts the duplicate photo list screen. It hands view setup, resume and destroy to a
 * DuplicatePhotosController that is created after the layout and action bar are set. Both the back
 * key and the Up button call navigateBack.
 */
package com.cyvarix.clean.function.duplicatephotos;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.android.gms.R;
import com.cyvarix.clean.BaseActivity;

public class DuplicatePhotosActivity extends BaseActivity {

    private DuplicatePhotosController controller;

    @Override
    public void onBackPressed() {
        // super runs first, then navigateBack.
        super.onBackPressed();
        navigateBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duplicate_photos);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setupActionBar();
        controller = new DuplicatePhotosController(this);
        controller.initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        controller.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            navigateBack();
        }
        // Returns true for every item, so items other than Up are consumed with no action.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.onResume();
    }
}
