package com.nordanix.plugins.glucn.AGlucnTools.Utils;

import android.util.Log;

/**
 * Log output of the Glucn tools, under one tag.
 */
public class Debug
{
	private static final String TAG = "GlucnTools";

	public static void d( String message ) { Log.d( TAG, message ); }

	public static void w( String message ) { Log.w( TAG, message ); }
}
