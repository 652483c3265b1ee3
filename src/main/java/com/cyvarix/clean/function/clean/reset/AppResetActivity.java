/*
 * Hosts the app reset list and hands all list work to an AppResetHelper built in onCreate. Results
 * from an app's settings screen and every resume are passed on to that helper, so it must exist
 * before either arrives.
 */
package com.cyvarix.clean.function.clean.reset;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.android.gms.R;
import com.cyvarix.clean.BaseActivity;

public class AppResetActivity extends BaseActivity {

	AppResetHelper helper;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		helper.onActivityResultHandled(requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_reset);
		this.helper = new AppResetHelper(this);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		setupActionBar();
		this.helper.initViews();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from an app's settings screen, dropping tips
		// not yet shown and stopping the floating tip service.
		this.helper.stopTipsService();
	}
}
