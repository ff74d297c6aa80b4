/*
 * Wraps the drawing of its children in calls to the ViewGroupSelector it owns. setSelector passes
 * the drawable to that selector, and getViewGroupSelector hands it to code that reaches this
 * layout through IViewGroupSelector.
 */
package cn.melsadex.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.melsadex.android.util.ViewGroupSelector;

/**
 * FrameLayout that draws the selector over its focused descendant.
 */
public class SelectorFrameLayout extends FrameLayout implements IViewGroupSelector {
	/**
	 * One selector per layout, created with this layout passed in as its host.
	 */
	protected ViewGroupSelector mViewGroupSelector = new ViewGroupSelector(this);

	public SelectorFrameLayout(Context context) {
		super(context);
	}

	public SelectorFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSelector(Drawable d) {
		mViewGroupSelector.setSelector(d);
	}

	@Override
	public ViewGroupSelector getViewGroupSelector() {
		return mViewGroupSelector;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The before call runs ahead of every child, and the after call runs last, so anything it
		// draws lies over the children.
		mViewGroupSelector.beforeDispatchDraw(canvas);
		super.dispatchDraw(canvas);
		mViewGroupSelector.afterDispatchDraw(canvas);
	}
}
