/*
 * Checks ViewGroupSelector through SelectorFrameLayout. The selector drawable is placed over the
 * focused child in the host's coordinates and grown by its padding and the focus zoom, and the
 * child itself is scaled by the zoom. getParentSelector returns the nearest ancestor that has a
 * selector. Calling release() before a posted move animation runs leaves no animation on the host.
 * The views are measured and laid out by hand at 960x540, so all positions are known.
 */
package cn.melsadex.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import cn.melsadex.android.widget.SelectorFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ViewGroupSelectorTest {

	/**
	 * Builds FrameLayout params with a size and left and top margins; -1 means MATCH_PARENT.
	 */
	static FrameLayout.LayoutParams lp(int w, int h, int left, int top) {
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(w, h);
		p.leftMargin = left;
		p.topMargin = top;
		return p;
	}

	@Test
	public void selectorFollowsFocus() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		SelectorFrameLayout outer = new SelectorFrameLayout(a);
		SelectorFrameLayout host = new SelectorFrameLayout(a);
		FrameLayout scrolled = new FrameLayout(a);
		View child = new View(a);
		child.setFocusableInTouchMode(true);
		// child sits at (100,80) inside scrolled, scrolled sits at (10,20) inside host, and host
		// sits at (5,5) inside outer.
		scrolled.addView(child, lp(200, 100, 100, 80));
		host.addView(scrolled, lp(-1, -1, 10, 20));
		outer.addView(host, lp(-1, -1, 5, 5));
		a.setContentView(outer);
		outer.measure(MeasureSpec.makeMeasureSpec(960, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(540, MeasureSpec.EXACTLY));
		outer.layout(0, 0, 960, 540);
		scrolled.scrollTo(0, 30);
		host.scrollTo(7, 0);
		assertTrue(child.requestFocus());

		// getPadding reports 5 on every side, and the selector adds this padding around the
		// focused rect.
		Drawable d = new ColorDrawable(0xffff0000) {
			@Override
			public boolean getPadding(Rect padding) {
				padding.set(5, 5, 5, 5);
				return true;
			}
		};
		host.setSelector(d);
		host.getViewGroupSelector().setFocusZoom(0.1f);
		// Drawing places the selector. Worked out: left 110 - 10 - 5 = 95, top 70 - 5 - 5 = 60,
		// right 310 + 10 + 5 = 325, bottom 170 + 5 + 5 = 180, where y 70 is 20 + 80 - 30 and
		// host's own scroll of 7 is ignored.
		host.draw(new Canvas(Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888)));
		// 200x100 at (110,70), as only the scroll of the parents between child and host counts;
		// padding 5, zoom 0.1 adds 10 and 5 a side
		assertEquals(new Rect(95, 60, 325, 180), d.getBounds());
		// A zoom of 0.1 scales the focused child itself to 1.1.
		assertEquals(1.1f, child.getScaleX(), 1e-4);

		// With selectors on both outer and host, host is the nearer ancestor and is returned; once
		// host's selector is cleared with null, outer's is returned.
		outer.setSelector(new ColorDrawable());
		assertSame(host.getViewGroupSelector(), ViewGroupSelector.getParentSelector(child));
		host.setSelector(null);
		assertSame(outer.getViewGroupSelector(), ViewGroupSelector.getParentSelector(child));
	}

	@Test
	public void releaseBeforeTheMoveAnimationStarts() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		SelectorFrameLayout host = new SelectorFrameLayout(a);
		View one = new View(a);
		View two = new View(a);
		one.setFocusableInTouchMode(true);
		two.setFocusableInTouchMode(true);
		host.addView(one, lp(100, 50, 0, 0));
		host.addView(two, lp(100, 50, 200, 0));
		a.setContentView(host);
		host.setSelector(new ColorDrawable(0xffff0000));
		// Animation has to be on for a focus move to go through a posted animation start.
		host.getViewGroupSelector().enableSelectorAnimation(true);
		Canvas c = new Canvas(Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888));
		host.measure(MeasureSpec.makeMeasureSpec(960, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(540, MeasureSpec.EXACTLY));
		host.layout(0, 0, 960, 540);
		assertTrue(one.requestFocus());
		host.draw(c);
		// the move to two posts the animation's start, and the selector is released before it runs
		assertTrue(two.requestFocus());
		host.draw(c);
		host.getViewGroupSelector().release();
		// Runs the posted start after release; no animation may be left on host.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertNull(host.getAnimation());
	}
}
