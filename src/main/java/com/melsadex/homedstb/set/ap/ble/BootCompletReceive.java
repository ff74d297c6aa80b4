/*
 * Logs each broadcast it receives together with its action and does nothing else, despite what the
 * first log line says.
 */
package com.melsadex.homedstb.set.ap.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootCompletReceive extends BroadcastReceiver{
	private static final String TAG = "Setting_BootCompletReceive";
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "start JSartService....");
		Log.v(TAG, "onReceive="+intent.getAction());
	}

}
