/*
 * Holds string command constants and one lazily created shared instance whose context is kept in a
 * static field.
 */
package com.melsadex.homedstb.set.utils;

import android.content.Context;

public class Utils {
	
	public static final String CURRENT_DEVICE = "query_dhcpclient";
	public static final String JOIN_NET = "query_qr";
	public static final String LIST_PROP = "listProperty";
	public static final String NET_INFO = "query_netinfo";
	public static final String RESTART = "reboot";
	public static final String ROUTE_INFO = "route_info";
	public static final String UPNP = "upnp";
	
	private static final String TAG = "Utils";
	
	public static String returnStr = "";
	
	private static Utils utils;
	private static Context context;
	
	/**
	 * The first call creates the instance and stores its ctx. Later calls return that same
	 * instance and ignore their ctx argument.
	 */
	public static Utils getInstance(Context ctx) {
		if (utils == null) {
			utils = new Utils(ctx);
		}
		return utils;
	}
	
	private Utils(Context ctx) {
		context = ctx;
	}
}
