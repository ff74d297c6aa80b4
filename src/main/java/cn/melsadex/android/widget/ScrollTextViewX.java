package cn.melsadex.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Marquee TextView: while started, a text that does not fit moves at a set speed, followed by a
 * copy of itself textSpace pixels behind, so it loops without a gap. A text that fits is drawn as
 * a plain TextView. Horizontal (single line, right to left) by default; vertical moves a wrapped
 * text bottom to top.
 */
public class ScrollTextViewX extends TextView {
	static final int FRAME_DELAY = 16;
	/** How often a started text that fits checks whether it still fits. */
	static final int IDLE_DELAY = 500;

	/** Gap in pixels between the end of the text and its next copy. */
	protected int textSpace = (int) (40 * getResources().getDisplayMetrics().density);
	/** Left to right (or top to bottom) instead of right to left (or bottom to top). */
	protected boolean reverseDirection = false;
	/** startScroll restarts at the text's start instead of where pauseScroll stopped it. */
	protected boolean fromBegin = false;

	protected boolean horizontal = true;
	/** pixels per second */
	protected float speed = 30 * getResources().getDisplayMetrics().density;
	/** distance moved in the current pass, 0 until the text length plus textSpace */
	protected float offset = 0;
	/** passes left, -1 for no end */
	private int passes;
	private long lastTime;
	private Handler uiHandler = new Handler(Looper.getMainLooper());
	private Runnable scrollTask = new Runnable() {
		public void run() {
			long now = SystemClock.uptimeMillis();
			Layout layout = getLayout();
			boolean fits = layout == null || fits(layout);
			if (!fits) {
				float period = getTextLength(layout) + textSpace;
				offset += speed * (now - lastTime) / 1000f;
				if (offset >= period) {
					offset %= period;
					// The last pass ends with the text back at its start.
					if (passes > 0 && --passes == 0) {
						offset = 0;
						invalidate();
						return;
					}
				}
				invalidate();
			}
			lastTime = now;
			uiHandler.postDelayed(this, fits ? IDLE_DELAY : FRAME_DELAY);
		}
	};

	public ScrollTextViewX(Context context) {
		super(context);
		setSingleLine(true);
	}

	public ScrollTextViewX(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
	}

	/**
	 * true: one line moving sideways; false: wrapped lines moving up or down.
	 */
	public void setHorizontal(boolean horizontal) {
		this.horizontal = horizontal;
		offset = 0;
		setSingleLine(horizontal);
	}

	/**
	 * @param speed pixels per second
	 */
	public void setSpeed(float speed) {
		this.speed = speed;
	}

	/**
	 * @param passes how many times the text runs through, -1 for no end
	 */
	public void startScroll(int passes) {
		this.passes = passes;
		if (fromBegin) {
			offset = 0;
			invalidate();
		}
		lastTime = SystemClock.uptimeMillis();
		uiHandler.removeCallbacks(scrollTask);
		if (passes != 0) {
			uiHandler.post(scrollTask);
		}
	}

	/**
	 * Stops the text where it is.
	 */
	public void pauseScroll() {
		uiHandler.removeCallbacks(scrollTask);
	}

	private float getTextLength(Layout layout) {
		return horizontal ? layout.getLineWidth(0) : layout.getHeight();
	}

	private boolean fits(Layout layout) {
		if (horizontal) {
			return getTextLength(layout) <= getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		}
		return getTextLength(layout) <= getHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Layout layout = getLayout();
		if (layout == null || fits(layout)) {
			super.onDraw(canvas);
			return;
		}
		float period = getTextLength(layout) + textSpace;
		float pos = reverseDirection ? offset - period : -offset;
		int left = getScrollX() + getCompoundPaddingLeft();
		int top = getScrollY() + getExtendedPaddingTop();
		int bottom = getScrollY() + getHeight() - getExtendedPaddingBottom();
		// vertical gravity, as TextView places a line shorter than the view
		int space = bottom - top - layout.getHeight();
		int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
		int voffset = space <= 0 || gravity == Gravity.TOP ? 0 : gravity == Gravity.BOTTOM ? space : space / 2;

		getPaint().setColor(getCurrentTextColor());
		getPaint().drawableState = getDrawableState();
		canvas.save();
		canvas.clipRect(left, top, getScrollX() + getWidth() - getCompoundPaddingRight(), bottom);
		if (horizontal) {
			canvas.translate(left + pos - layout.getLineLeft(0), top + voffset);
		} else {
			canvas.translate(left, top + pos);
		}
		layout.draw(canvas);
		canvas.translate(horizontal ? period : 0, horizontal ? 0 : period);
		layout.draw(canvas);
		canvas.restore();
	}
}
