package cn.melsadex.android.text;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws and measures the text with a given Typeface, keeping bold or italic from the text's
 * other spans as fake bold or skew when the typeface lacks them.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {
	private final Typeface typeface;

	public CustomTypefaceSpan(Typeface typeface) {
		this.typeface = typeface;
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		apply(tp);
	}

	@Override
	public void updateMeasureState(TextPaint tp) {
		apply(tp);
	}

	private void apply(Paint paint) {
		Typeface old = paint.getTypeface();
		int fake = (old == null ? 0 : old.getStyle()) & ~typeface.getStyle();
		if ((fake & Typeface.BOLD) != 0) {
			paint.setFakeBoldText(true);
		}
		if ((fake & Typeface.ITALIC) != 0) {
			paint.setTextSkewX(-0.25f);
		}
		paint.setTypeface(typeface);
	}
}
