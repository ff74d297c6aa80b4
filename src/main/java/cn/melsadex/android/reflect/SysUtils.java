package cn.melsadex.android.reflect;

import android.app.Application;

public class SysUtils {

	/**
	 * The running process's Application, read from the hidden
	 * ActivityThread.currentApplication(); null before it exists.
	 */
	public static Application currentApplication() {
		try {
			return (Application) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * dp to pixels by the application's display density, rounded to nearest.
	 */
	public static int dp2px(int dp) {
		float density = currentApplication().getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
