/*
 * Hosts the battery-saving screen. onCreate builds the layout and creates the controller, whose
 * initViews has to finish before onResume calls refreshData. Back and the toolbar home button both
 * finish with the exit animation, and onDestroy releases the "battery_result" native ad.
 */
package com.cyvarix.clean.function.battery;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.android.gms.R;
import com.cyvarix.clean.BaseActivity;
import com.cyvarix.publisher.AdManager;

public class BatterySaveActivity extends BaseActivity {
  private BatteryController controller;

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    finish();
    applyExitAnimation();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_battery_save);
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    setupActionBar();

    controller = new BatteryController(this);
    controller.initViews();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    AdManager.getInstance().destroyAd("battery_result");
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // Only home acts, but true is returned for every item, so all menu selections are consumed
    // here.
    if (id == android.R.id.home) {
      finish();
      applyExitAnimation();
    }

    return true;
  }

  @Override
  protected void onResume() {
    super.onResume();

    controller.refreshData();
  }
}
