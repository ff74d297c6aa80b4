package cn.melsadex.android.widget;

/**
 * The scroll directions a scrolling text can be configured with.
 */
public class ScrollTextView {

	public enum ScrollDirection {
		LEFT_TO_RIGHT, RIGHT_TO_LEFT, TOP_TO_BOTTOM, BOTTOM_TO_TOP
	}
}
