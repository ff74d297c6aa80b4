/*
 * Inline image span that reserves a fixed width and height, given in dp and stored in pixels, and
 * draws whatever drawable the image loader hands to setDrawable. It starts with a transparent
 * placeholder of that size, so the reserved space stays the same when the real image arrives. As
 * the drawable's callback, it forwards invalidation to the host view, which it holds through a
 * weak reference and skips once collected. Animation scheduling runs on a main-thread handler.
 */
package cn.melsadex.android.text;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Drawable.Callback;
import android.os.Handler;
import android.os.Looper;
import android.text.style.DynamicDrawableSpan;
import android.util.Log;
import android.view.View;

import cn.melsadex.android.net.imgcache.IDrawableHost;
import cn.melsadex.android.reflect.SysUtils;

import java.lang.ref.WeakReference;

public class ImgSpan extends DynamicDrawableSpan implements IDrawableHost, Callback{
	static final String TAG = ImgSpan.class.getSimpleName();
	private WeakReference<View> viewRef;
	private int width;
	private int height;
	private Drawable mDrawable;
	private Handler uiHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * decode images for host view
	 * @param host
	 */
	public ImgSpan(View host, int width, int height) {
		super(DynamicDrawableSpan.ALIGN_BASELINE);
		this.width = SysUtils.dp2px(width);
		this.height = SysUtils.dp2px(height);
		this.viewRef = new WeakReference<View>(host);
		mDrawable = new ColorDrawable(Color.TRANSPARENT);
		mDrawable.setBounds(0, 0, this.width, this.height);
	}

	@Override
	public Drawable getDrawable() {
		return mDrawable;
	}

	@Override
	public Drawable getDrawable(String path) {
		return mDrawable;
	}

	@Override
	public void setDrawable(String path, Drawable drawable) {
		// Ignores null and a repeat of the current drawable. The old drawable's callback is
		// cleared so it stops redrawing the view.
		if (drawable == null || mDrawable == drawable)
			return;
		if (mDrawable != null) {
			mDrawable.setCallback(null);
		}
		mDrawable = drawable;
		// Each drawable is forced to the span's size, whatever its own size.
		mDrawable.setBounds(0, 0, width, height);
		mDrawable.setCallback(this);
		Log.d(TAG, "setDrawable drawable=" + mDrawable + ", width=" + width + ", height=" + height);
		if (mDrawable instanceof AnimationDrawable) {//handle animation gif ?
			// Starting the animation is posted through scheduleDrawable, which uses the drawable
			// as the token, so unscheduleDrawable can remove it.
			scheduleDrawable(mDrawable, new Runnable() {
				@Override
				public void run() {
					mDrawable.setVisible(true, true);
					((AnimationDrawable)mDrawable).start();
				}
			}, 100);
		} else {
			invalidate();
		}
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end,
			FontMetricsInt fm) {
		// As in DynamicDrawableSpan, the line is raised to the image's height above the baseline.
		if (fm != null) {
			fm.ascent = -this.height;
			fm.descent = 0;
			fm.top = fm.ascent;
			fm.bottom = 0;
		}
		return this.width;
	}
	
	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {
		Drawable b = mDrawable;
		// save and restore keep the translation from affecting later drawing on the same canvas.
		canvas.save();

		// Puts the drawable's bottom at the line bottom, then with ALIGN_BASELINE lifts it by the
		// font descent. For example, bottom 100, bounds bottom 60 and descent 8 give transY 32.
		int transY = bottom - b.getBounds().bottom;
		if (mVerticalAlignment == ALIGN_BASELINE) {
			transY -= paint.getFontMetricsInt().descent;
		}

		canvas.translate(x, transY);
		b.draw(canvas);
		canvas.restore();
	}

	public void invalidate() {
        if (viewRef != null) {
            final View view = viewRef.get();
            if (view != null) {
                view.invalidate();
            }
        }
    }

	@Override
	public Resources getResources() {
		return SysUtils.currentApplication().getResources();
	}

	@Override
	public void invalidateDrawable(Drawable who) {
		invalidate();
	}

	@Override
	public void scheduleDrawable(Drawable who, Runnable what, long when) {
		// The drawable is the token, so removal affects only this drawable's runnables.
		uiHandler.postAtTime(what, who, when);
	}

	@Override
	public void unscheduleDrawable(Drawable who, Runnable what) {
		uiHandler.removeCallbacks(what, who);
	}

}
