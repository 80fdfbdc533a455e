/*
 * Static logging wrapper that passes tagged messages to Android's Log only when their priority
 * reaches a shared threshold set through setMinLevel.
 */
package com.mivanix.datlib;

import android.util.Log;

public class AppLogger {
	static int minLevel;

	static void printIfEnabled(int LogLevel, String Tag, String Msg) {
		// minLevel starts at 0, so every level prints until setMinLevel raises it.
		if(LogLevel >= minLevel) {
			Log.println(LogLevel, Tag, Msg);
		}
	}

	public static void setMinLevel(int level)
	{
		minLevel = level;
	}

	public static void debug(String Tag, String Msg) {
		printIfEnabled(Log.DEBUG, Tag, Msg);
	}
	
	public static void info(String Tag, String Msg) {
		printIfEnabled(Log.INFO, Tag, Msg);
	}
	
	public static void warn(String Tag, String Msg) {
		printIfEnabled(Log.WARN, Tag, Msg);
	}
	
	public static void error(String Tag, String Msg) {
		printIfEnabled(Log.ERROR, Tag, Msg);
	}
}
