package cn.melsadex.android;

import android.util.Log;

/**
 * Debug log of the library code under one tag.
 */
public class Logger {
	static final String TAG = Logger.class.getSimpleName();

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
