/*
 * A FrameLayout that clips everything it draws, children included, to a rounded rectangle. The
 * corner radius comes from the configuration's "radius" bind and is scaled by PropertyUtils. With
 * no bind or a radius of zero, draw behaves exactly like the parent's.
 */
package ipanel.join.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import ipanel.join.configuration.Bind;
import ipanel.join.configuration.View;

/**
 * @desc:带圆角的FrameLayout
 * 
 */
public class RoundedFrameLayout extends FrameLayout {
	public static final String PROP_RADIUS = "radius";

	public RoundedFrameLayout(Context context) {
		super(context);
	}

	public RoundedFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedFrameLayout(Context context, View data) {
		super(context, data);
		Bind bind = data.getBindByName(PROP_RADIUS);
		if (bind != null) {
			// The bind value must parse as a float, or parseFloat throws out of the constructor.
			mCornerRadius = PropertyUtils.getScaledSize(Float.parseFloat(bind
					.getValue().getvalue()));
		}
	}

	/**
	 * Its initializer runs before the constructor body, so the radius set from the bind is not
	 * reset to zero; draw reads it again on every pass.
	 */
	public float mCornerRadius = 0.0f;

	@Override
	public void draw(Canvas canvas) {
		// Saving before the clip lets restoreToCount remove it afterwards, so the caller gets the
		// canvas back unclipped.
		final int cornerSave = canvas.save();
		if (mCornerRadius > 0) {
			Path clipPath = new Path();
			int w = getWidth();
			int h = getHeight();
			// The rectangle uses the view's current size, so the clip follows any resize.
			clipPath.addRoundRect(new RectF(0, 0, w, h), mCornerRadius, mCornerRadius,
					Path.Direction.CW);
			canvas.clipPath(clipPath);
		}

		super.draw(canvas);

		canvas.restoreToCount(cornerSave);
	}
}
