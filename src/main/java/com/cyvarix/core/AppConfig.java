/*
 * Paths are fixed once at class load from external storage; debug is a mutable global flag.
 */
package com.cyvarix.core;

import android.os.Environment;

import java.io.File;

public class AppConfig {
	final public static String rootDir = Environment.getExternalStorageDirectory().getPath() +  File.separator + "uclean";
    final public static String logDir = rootDir + "/log/";
    public static boolean debug = false;
}
