/*
 * Broadcast receiver whose onReceive is empty, so each delivered broadcast is accepted and nothing
 * follows.
 */
package com.cyvarix.clean.utils.keepalive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver1 extends BroadcastReceiver {
	
	public Receiver1(){
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
