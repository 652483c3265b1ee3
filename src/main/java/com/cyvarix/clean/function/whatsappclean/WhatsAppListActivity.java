package com.cyvarix.clean.function.whatsappclean;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.cyvarix.clean.BaseActivity;
import com.cyvarix.clean.R;

/**
 * The WhatsApp file categories; WhatsAppCategoryPanel binds the rows and opens the file lists.
 */
public class WhatsAppListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whatsapp_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setupActionBar();
        new WhatsAppCategoryPanel(this).bindViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
