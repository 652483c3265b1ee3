/*
 * Holds a table of broadcast action names grouped by topic and turns one group into Intent
 * objects. buildIntents reads actionGroups by index, so group numbers are positions in that outer
 * array.
 */
package com.cyvarix.core;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class IntentActions {
	
	/**
	 * Eleven groups, index 0 to 10; the largest, the last, holds eight actions.
	 */
	public static final String[][] actionGroups = {
		{Intent.ACTION_BOOT_COMPLETED},//启动
		{ConnectivityManager.CONNECTIVITY_ACTION}, //网络连接
		{Intent.ACTION_DATE_CHANGED}, // 时期更改
		{Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED},//充电
		{TelephonyManager.ACTION_PHONE_STATE_CHANGED},//电话状态
		{
			Intent.ACTION_PACKAGE_CHANGED, 
			Intent.ACTION_PACKAGE_ADDED, 
			Intent.ACTION_PACKAGE_REMOVED, 
			Intent.ACTION_PACKAGE_REPLACED},//应用程序相关
		{Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON},//屏幕开启关闭
		{Intent.ACTION_MEDIA_MOUNTED, Intent.ACTION_MEDIA_UNMOUNTED},//sdcard
		{WifiManager.WIFI_STATE_CHANGED_ACTION},//wifi状态
		{BluetoothAdapter.ACTION_STATE_CHANGED},//蓝牙状态
		{//其他
			Intent.ACTION_NEW_OUTGOING_CALL,
			Intent.ACTION_USER_PRESENT,
			"android.intent.action.ANY_DATA_STATE",
			Intent.ACTION_TIME_CHANGED,
			Intent.ACTION_BATTERY_CHANGED,
			"android.intent.action.CFF",
			"android.intent.action.WALLPAPER_CHANGED",
			Intent.ACTION_TIMEZONE_CHANGED
		}
	};
	
	/**
	 * Returns null for an index outside 0 to length minus 1.
	 */
	public static Intent[] buildIntents(int group){
		if(group < 0 || group >= actionGroups.length) return null;
		// The array is always ten long; group 3, with two actions, gives intents at 0 and 1 and
		// nulls at 2 to 9, so callers must skip nulls. A group of more than ten actions would
		// throw ArrayIndexOutOfBoundsException.
		Intent[] in = new Intent[10];
		int i = 0;
		for(String str : actionGroups[group]){
			in[i++] = new Intent(str);
		}
		return in;
	}
	

}
