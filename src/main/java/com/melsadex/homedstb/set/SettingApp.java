/*
 * Counts the app's started activities and tells one registered monitor when the count goes from 0
 * to 1 and from 1 to 0. At creation it also rescales the display metrics so that the smallest
 * screen width reads as 720dp. The count and the monitor are static, so isOnTop and the lifecycle
 * callback share them without needing the Application instance.
 */
package com.melsadex.homedstb.set;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.melsadex.android.net.imgcache.SharedImageFetcher;

import java.lang.ref.WeakReference;

public class SettingApp extends Application{
	
	private static final String TAG = "SettingApp";
	public static interface TopMonitorInterface
	{
		void foreground();
		void backstage();
	}
	/**
	 * Incremented in onActivityStarted and decremented in onActivityStopped. It is greater than
	 * zero while at least one activity is started.
	 */
	private static int mActivityCount = 0;
	/**
	 * Holds a single listener, so a later setTopMonitor replaces the earlier one. While it is
	 * null, transitions are only logged.
	 */
	static TopMonitorInterface Topmonitor = null;
	/**
	 * Replaced on every resume. The weak reference does not keep a finished activity alive.
	 */
	WeakReference<Activity> currentActivity;
	public static boolean isOnTop()//在最上层 （同时有一个Activity在操作）
	{
		Log.i(TAG, "isOnTop mActivityCount="+mActivityCount);
		if (mActivityCount == 0) {
			return false;//在后台
		}else {
			return true;//在前台
		}
	}
	public static void setTopMonitor(TopMonitorInterface monitor)
	{
		Topmonitor = monitor;
	}
	Context mContext ;
	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		mContext = this;
		super.onCreate();
		fakeScreenSWDP(720);
		
		registerActivityLifecycleCallbacks(lifeCycleCallback);
	}
	
	@SuppressLint("NewApi")
	ActivityLifecycleCallbacks lifeCycleCallback =  new ActivityLifecycleCallbacks() {
		
		@Override
		public void onActivityStopped(Activity activity) {
			// backstage fires only on the transition to 0, so switching between two of the app's
			// own activities (the next starts before the previous stops) does not report going to
			// the background.
			--mActivityCount;
			
			if (mActivityCount == 0 && Topmonitor != null) {
				Topmonitor.backstage();
			}
			Log.i(TAG, "onActivityStopped mActivityCount="+mActivityCount);
		}
		
		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}
		
		@Override
		public void onActivityResumed(Activity activity) {
			currentActivity = new WeakReference<Activity>(activity);
		}
		
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}
		
		@Override
		public void onActivityStarted(Activity activity) {
			++mActivityCount;
			
			// foreground() fires only on 0 to 1, as backstage() fires only when the count reaches 0.
			if (mActivityCount == 1 && Topmonitor != null) {
				Topmonitor.foreground();
			}
			Log.i(TAG, "onActivityStarted mActivityCount="+mActivityCount);
		}
		
		@Override
		public void onActivityPaused(Activity activity) {
		}
		
		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	};
	@Override
	public void onTerminate() {
		Log.i(TAG, "application test lua onTerminate");
		super.onTerminate();
	}
	private void startHomedServ() {
	}

	// 欺骗屏幕的分辨率，使界面文字和图片大小保持一致
			void fakeScreenSWDP(int sw) {
				// Example: a 1080x1920 panel with density 2.0 gives sWidth 1080 and density
				// 1080/720 = 1.5, so delta = 2.0/1.5 ≈ 1.33. The density becomes 1.5 and
				// smallestScreenWidthDp 540 becomes 720.
				Configuration conf = getResources().getConfiguration();
				DisplayMetrics dm = getResources().getDisplayMetrics();
				int sWidth = Math.min(dm.widthPixels, dm.heightPixels);
				float density = (float) sWidth / sw;
				float delta = dm.density / density;
				Log.d("FAKE", "sw=" + sw + ", sWidth = " + sWidth + ", density="
						+ density + ", delta=" + delta);

				// At density 1.5 on that panel, delta is 1.0, which is inside 0.88 to 1.12, so
				// nothing is changed.
				if (delta > 1.12f || delta < 0.88f) {// 偏差超过12%时才做调整
					dm.density /= delta;
					dm.densityDpi /= delta;
					dm.scaledDensity /= delta;
					// The guard leaves conf.densityDpi untouched at API level JELLY_BEAN and
					// below.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
						conf.densityDpi /= delta;
					conf.screenHeightDp *= delta;
					conf.screenWidthDp *= delta;
					conf.smallestScreenWidthDp *= delta;
					Log.d("FAKE", "swdp=" + conf.smallestScreenWidthDp
							+ "dp, density=" + dm.density);
					getResources().updateConfiguration(conf, dm);
					
					// The image fetcher gets the same factor through its static field. It is set
					// only when an adjustment was made.
					SharedImageFetcher.sDensityDelta = delta;
				}
			}
}
