/*
 * Static Android logger that prints a message only when its priority is at or above a shared
 * threshold.
 */
package com.mivanix.datlib;

/**************************************************************************//**
 * Logger-Implementation für die Android-Plattform.
 ******************************************************************************/
public class DatLogger {

	/**
	 * Starts at 0, so all four levels print until setLevel raises it. For example, setting it to
	 * Log.WARN drops debug and info.
	 */
	static int level;

	public static void setLevel(int level) {
		DatLogger.level = level;
	}

	public static void debug(String tag, String s) {
		log(android.util.Log.DEBUG, tag, s);
	}

	public static void info(String tag, String s) {
		log(android.util.Log.INFO, tag, s);
	}

	public static void warn(String tag, String s) {
		log(android.util.Log.WARN, tag, s);
	}

	public static void error(String tag, String s) {
		log(android.util.Log.ERROR, tag, s);
	}

	static void log(int l, String tag, String s) {
		// Compares against the Android priority constants, which increase from DEBUG to ERROR.
		if( l >= level )
			android.util.Log.println(l, tag, s);
	}
}
