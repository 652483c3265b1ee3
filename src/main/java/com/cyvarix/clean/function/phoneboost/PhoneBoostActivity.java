/*
 * Hosts the phone boost screen: onCreate inflates the layout, sets the toolbar as action bar and
 * builds a PhoneBoostHelper that looks up its views, then every onResume starts a boost run and
 * every onStop cancels its animations and loading. The public toolbar is read by the helper to
 * clear the title on the result screen.
 */
package com.cyvarix.clean.function.phoneboost;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.android.gms.R;
import com.cyvarix.clean.BaseActivity;
import com.cyvarix.publisher.AdManager;

public class PhoneBoostActivity extends BaseActivity
{

    private PhoneBoostHelper helper;

    public Toolbar toolbar;
    private void setupToolbar()
    {
        toolbar = findViewById( R.id.toolbar );
        // 设置支持标题栏
        setSupportActionBar( toolbar );

        setupActionBar();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
        applyExitAnimation();
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_phone_boost );
        setupToolbar();
        helper = new PhoneBoostHelper( this );
        helper.initViews();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Releases the native ad that PhoneBoostHelper.initViews showed under the same key.
        AdManager.getInstance().destroyAd( "boost_result" );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        if( item.getItemId() == android.R.id.home ) {
            finish();
            applyExitAnimation();
        }
        // Every item is reported as handled, not only the home button.
        return true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        helper.startBoost();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        helper.stopAnimations();
    }
}
