/*
 * Broadcast receiver with an empty onReceive; any broadcast it gets returns at once without work.
 */
package com.cyvarix.clean.utils.keepalive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver2 extends BroadcastReceiver {
	public Receiver2(){
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
