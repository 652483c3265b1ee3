/*
 * Integer constants grouped by resource kind into nested final classes, IntegerIds and StringIds.
 * Being static final primitives, they are compile-time constants and are copied into any class
 * that reads them, so a changed value takes effect only where callers are recompiled.
 */
package com.cyvarix.core;

/**
 * 统一管理模块资源
 *
 */
final public class ResIds {
	/**
	 * One constant.
	 */
	final public static class IntegerIds{
		final public static int junk2 = 2131558400;
	}
	/**
	 * Values are literal ints with no link to a generated table, so each must be kept equal by
	 * hand to the id it stands for.
	 */
	final public static class StringIds{
		final public static int app_name = 2131623996;
		final public static int common_google_play_services_enable_button = 2131624064;
		final public static int common_google_play_services_enable_text = 2131624065;
		final public static int common_google_play_services_enable_title = 2131624066;
		final public static int common_google_play_services_install_button = 2131624067;
		final public static int common_google_play_services_install_text = 2131624068;
		final public static int common_google_play_services_install_title = 2131624069;
		final public static int common_google_play_services_notification_ticker = 2131624070;
		final public static int common_google_play_services_unknown_issue = 2131624071;
		final public static int common_google_play_services_unsupported_text = 2131624072;
		final public static int common_google_play_services_update_button = 2131624073;
		final public static int common_google_play_services_update_text = 2131624074;
		final public static int common_google_play_services_update_title = 2131624075;
		final public static int common_google_play_services_updating_text = 2131624076;
		final public static int common_google_play_services_wear_update_text = 2131624077;
		final public static int common_open_on_phone = 2131624078;
		final public static int common_signin_button_text = 2131624079;
		final public static int common_signin_button_text_long = 2131624080;
		/**
		 * s1 to s7 take consecutive values, one apart.
		 */
		final public static int s1 = 2131624394;
		final public static int s2 = 2131624395;
		final public static int s3 = 2131624396;
		final public static int s4 = 2131624397;
		final public static int s5 = 2131624398;
		final public static int s6 = 2131624399;
		final public static int s7 = 2131624400;
		/**
		 * time_hour and time_minute are likewise consecutive.
		 */
		final public static int time_hour = 2131624487;
		final public static int time_minute = 2131624488;
	}
}
