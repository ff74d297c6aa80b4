package com.melsadex.homedstb.set.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import cn.melsadex.android.util.ViewGroupSelector;

/**
 * HorizontalScrollView that tells the selector of the nearest parent to follow the focused view
 * while the content scrolls.
 */
public class CustomScrollView extends HorizontalScrollView {

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		ViewGroupSelector.notifyParentSelectorOnScroll(this);
	}
}
