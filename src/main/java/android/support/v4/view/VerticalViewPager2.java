package android.support.v4.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * ViewPager whose pages move vertically. ViewPager still lays the pages out side by side; a page
 * transformer draws each one a page height below the one before, touch moves are handed to
 * ViewPager with x and y swapped, and D-pad up/down turn the pages.
 */
public class VerticalViewPager2 extends ViewPager {

	private boolean mShouldSetSelectedStatus = false;
	private boolean mFreezeKeyWhenScrolling = false;
	/**
	 * The page that takes focus and is marked selected lies this many pages after the current
	 * item.
	 */
	private int mFocusItemOffset = 0;
	private int mScrollState = SCROLL_STATE_IDLE;
	private OnPageChangeListener mOuterListener;

	public VerticalViewPager2(Context context) {
		super(context);
		// ViewPager's edge glow would show at the left and right edges.
		setOverScrollMode(OVER_SCROLL_NEVER);
		setPageTransformer(false, new PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				page.setTranslationX(-position * page.getWidth());
				page.setTranslationY(position * page.getHeight());
			}
		});
		// Set once here to follow the scroll state; the listener handed in later is called from
		// it.
		super.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (mOuterListener != null) {
					mOuterListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (mOuterListener != null) {
					mOuterListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				mScrollState = state;
				if (mOuterListener != null) {
					mOuterListener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mOuterListener = listener;
	}

	/**
	 * When set, the focus page is selected and every other page unselected.
	 */
	public void setShouldSetSelectedStatus(boolean should) {
		mShouldSetSelectedStatus = should;
	}

	/**
	 * When set, key events are swallowed while the pages move.
	 */
	public void setFreezeKeyWhenScrolling(boolean freeze) {
		mFreezeKeyWhenScrolling = freeze;
	}

	public void setFocusItemOffset(int offset) {
		mFocusItemOffset = offset;
		populate();
	}

	/**
	 * Every page move then takes this many milliseconds, however far it goes.
	 */
	public void setPageScrollDuration(final int duration) {
		try {
			Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			scroller.set(this, new Scroller(getContext(), (Interpolator) interpolator.get(null)) {
				@Override
				public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
					super.startScroll(startX, startY, dx, dy, duration);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private View getFocusPage() {
		final int position = getCurrentItem() + mFocusItemOffset;
		for (int i = 0; i < getChildCount(); i++) {
			final ItemInfo ii = infoForChild(getChildAt(i));
			if (ii != null && ii.position == position) {
				return getChildAt(i);
			}
		}
		return null;
	}

	@Override
	void populate(int newCurrentItem) {
		super.populate(newCurrentItem);
		final View page = getFocusPage();
		if (mShouldSetSelectedStatus) {
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).setSelected(getChildAt(i) == page);
			}
		}
		// ViewPager moved the focus into the current page; with an offset it belongs to the
		// focus page.
		if (mFocusItemOffset != 0 && page != null && hasFocus() && page.findFocus() == null) {
			page.requestFocus(FOCUS_FORWARD);
		}
	}

	@Override
	public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
		if (mFocusItemOffset == 0) {
			super.addFocusables(views, direction, focusableMode);
			return;
		}
		final int count = views.size();
		final View page = getFocusPage();
		if (page != null && page.getVisibility() == VISIBLE
				&& getDescendantFocusability() != FOCUS_BLOCK_DESCENDANTS) {
			page.addFocusables(views, direction, focusableMode);
		}
		if (count == views.size() && isFocusable()) {
			views.add(this);
		}
	}

	@Override
	protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
		if (mFocusItemOffset == 0) {
			return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
		}
		final View page = getFocusPage();
		return page != null && page.requestFocus(direction, previouslyFocusedRect);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (mFreezeKeyWhenScrolling && mScrollState != SCROLL_STATE_IDLE) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean executeKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_UP:
				return arrowScroll(FOCUS_UP);
			case KeyEvent.KEYCODE_DPAD_DOWN:
				return arrowScroll(FOCUS_DOWN);
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				// Left and right are left to the window's focus search.
				return false;
			}
		}
		return super.executeKeyEvent(event);
	}

	/**
	 * Up and down move the focus inside the focus page first, and turn the page when no
	 * focusable view lies further that way.
	 */
	@Override
	public boolean arrowScroll(int direction) {
		if (direction != FOCUS_UP && direction != FOCUS_DOWN) {
			return super.arrowScroll(direction);
		}
		View focused = findFocus();
		if (focused == this) {
			focused = null;
		}
		final View next = FocusFinder.getInstance().findNextFocus(this, focused, direction);
		if (next != null && next != focused) {
			return next.requestFocus(direction);
		}
		return direction == FOCUS_UP ? pageLeft() : pageRight();
	}

	private MotionEvent swapXY(MotionEvent ev) {
		final float width = getWidth();
		final float height = getHeight();
		ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
		return ev;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		// Swapped back for the children.
		swapXY(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(swapXY(ev));
	}
}
