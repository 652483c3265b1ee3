/*
 * Lives only to hold a FloatView: showing it when the service is created and hiding it when the
 * service is destroyed.
 */
package com.cyvarix.clean.function.clean.reset.tips;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the floating tips button over the settings screen while an app is being reset; stopping
 * the service removes it.
 */
public class TipsFloatService extends Service {
	private FloatView floatView;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can be started but not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The view adds itself to the window manager.
		this.floatView = new FloatView(this);
		this.floatView.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// floatView is always set, since onCreate runs before onDestroy.
		this.floatView.hide();
	}
}
