package cn.melsadex.android.util;

import android.view.View;
import android.view.ViewParent;

public class ScreenUtils {

	/**
	 * v's left in host's drawing coordinates: the sum of the layout lefts up to host, less the
	 * scroll of the parents in between. Transformations (scale, translation) are not applied.
	 */
	public static int getLeftInWindow(View v, View host) {
		int left = v.getLeft();
		ViewParent p = v.getParent();
		while (p instanceof View && p != host) {
			View pv = (View) p;
			left += pv.getLeft() - pv.getScrollX();
			p = pv.getParent();
		}
		return left;
	}

	public static int getTopInWindow(View v, View host) {
		int top = v.getTop();
		ViewParent p = v.getParent();
		while (p instanceof View && p != host) {
			View pv = (View) p;
			top += pv.getTop() - pv.getScrollY();
			p = pv.getParent();
		}
		return top;
	}
}
