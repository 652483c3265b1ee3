package com.cyvarix.clean.function.whatsappclean;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.cyvarix.clean.BaseActivity;
import com.cyvarix.clean.R;

/**
 * Sent and Received files of the category given by the "file_type" extra (see WhatsAppFileTabs).
 */
public class WhatsAppFileListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whatsapp_file_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setupActionBar();
        new WhatsAppFileTabs(this).setupTabs();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
