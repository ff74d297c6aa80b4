/*
 * A marquee-style text view configured from a View data object. bindProperty reads binds for text,
 * spacing, font, size, color, selection, style, scroll direction, start position and speed, and
 * applies them to the ScrollTextViewX base. rebind merges external binds into the stored data and
 * reruns bindProperty only when at least one was applied. Scrolling starts on attach and on window
 * focus gain, gated by mAutoScroll, and pauses on detach or focus loss.
 */
package ipanel.join.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;

import cn.melsadex.android.widget.ScrollTextView;
import cn.melsadex.android.widget.ScrollTextViewX;

import ipanel.join.configuration.Bind;
import ipanel.join.configuration.FontManager;
import ipanel.join.configuration.Value;
import ipanel.join.configuration.View;

import java.util.List;

public class ScrollTxtViewX extends ScrollTextViewX implements IConfigView,IConfigRebind {

	public static final String PROP_TEXT = "text";
	public static final String PROP_TEXT_PLAIN = "textPlain";
	public static final String PROP_TEXT_SPACE = "textSpace";
	public static final String PROP_TEXT_SIZE = "textSize";
	public static final String PROP_TEXT_COLOR = "textColor";
	public static final String PROP_DRAWABLE_LEFT = "drawableLeft";
	public static final String PROP_DRAWABLE_TOP = "drawableTop";
	public static final String PROP_DRAWABLE_RIGHT = "drawableRight";
	public static final String PROP_DRAWABLE_BOTTOM = "drawableBottom";
	public static final String PROP_DRAWABLE_PADDING = "drawablePadding";
	public static final String PROP_GRAVITY = "gravity";
	public static final String PROP_LINES = "lines";
	public static final String PROP_SELECTED = "selected";
	public static final String PROP_SIGNLE_LINE = "singleLine";
	public static final String PROP_TEXT_STYLE = "textStyle";

	/**
	 * 是否开启跑马灯效果
	 */
	public static final String PROP_AUTO_SCROLL = "autoScroll";

	/**
	 * 滚动方向(String) 取值枚举： 从左-->右:"LEFT_TO_RIGHT" 从右-->左:"RIGHT_TO_LEFT"
	 * 从顶-->底:"TOP_TO_BOTTOM" 从底-->顶:"BOTTOM_TO_TOP"
	 */
	public static final String PROP_SCROLL_DIRECTION = "scrollDirection";

	/**
	 * 滚动速度: dp/s
	 */
	public static final String PROP_SCROLL_SPEED = "scrollSpeed";

	/**
	 * 是否从头开始滚动
	 */
	public static final String PROP_FROM_BEGIN = "fromBegin";

	public static final String TYPEFACE_ITALIC = "italic"; // 斜体
	public static final String TYPEFACE_BOLD = "bold"; // 粗体

	public ScrollTxtViewX(Context context) {
		super(context);
	}

	public ScrollTxtViewX(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollTxtViewX(Context context, View data) {
		super(context);
		mData = data;
		bindProperty(data);
	}

	private void bindProperty(View data) {
		PropertyUtils.setCommonProperties(this, data);

		Bind bind = data.getBindByName(PROP_TEXT);
		if (bind != null) {
			// fromHtml followed by toString strips the markup, so tags in the value do not style
			// the text.
			setText(Html.fromHtml(bind.getValue().getvalue()).toString());
		}

		// This runs after PROP_TEXT, so when both binds exist the raw textPlain string replaces
		// the HTML-derived text.
		bind = data.getBindByName(PROP_TEXT_PLAIN);
		if (bind != null) {
			setText(bind.getValue().getvalue());
		}

		bind = data.getBindByName(PROP_TEXT_SPACE);
		if (bind != null) {
			// The value must be an integer string, and it is scaled before being stored in the
			// base class's textSpace.
			textSpace = PropertyUtils.getScaledSize(Integer.parseInt(bind
					.getValue().getvalue()));
		}

		bind = data.getBindByName("font");
		// The font is applied only when the bind targets this view's id, and it goes straight onto
		// the paint.
		if (bind != null && bind.matchTarget(data.getId())) {
			FontManager.getMe().applyFontTo(bind.getValue().getvalue(),
					getContext(), getPaint());
		}

		bind = data.getBindByName(PROP_TEXT_SIZE);
		if (bind != null) {
			// The PX unit makes setTextSize use the already scaled number as-is, without any
			// further unit conversion.
			setTextSize(TypedValue.COMPLEX_UNIT_PX,
					PropertyUtils.getScaledSize(Float.parseFloat(bind
							.getValue().getvalue())));
		}

		bind = data.getBindByName(PROP_TEXT_COLOR);
		if (bind != null) {
			Value v = bind.getValue();
			final String vType = v.getType();
			// Only string-typed values are parsed as colors; any other value type leaves the
			// current color unchanged.
			if ("string".equals(vType)) {
				setTextColor(PropertyUtils.parseColor(v.getvalue()));
			}
		}

		bind = data.getBindByName(PROP_SELECTED);
		if (bind != null) {
			setSelected(Boolean.parseBoolean(bind.getValue().getvalue()));
		}

		bind = data.getBindByName(PROP_TEXT_STYLE);
		if (bind != null) {
			// The match is on lower-cased substrings: "Bold Italic" gives BOLD_ITALIC and "BOLD"
			// gives BOLD. A value containing neither word leaves the typeface unchanged.
			final String txtStyle = bind.getValue().getvalue().toLowerCase();
			boolean isItalic = txtStyle.contains(TYPEFACE_ITALIC);
			boolean isBold = txtStyle.contains(TYPEFACE_BOLD);
			if (isBold && isItalic) {
				getPaint().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
			} else if (isBold) {
				getPaint().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			} else if (isItalic) {
				getPaint().setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
			}
		}

		bind = data.getBindByName(PROP_SCROLL_DIRECTION);
		if (bind != null) {
			// valueOf needs the exact constant name and throws IllegalArgumentException on
			// anything else. Only BOTTOM_TO_TOP switches to vertical and only LEFT_TO_RIGHT sets
			// reverseDirection; other directions leave both as they were.
			final ScrollTextView.ScrollDirection sd = ScrollTextView.ScrollDirection.valueOf(bind.getValue()
					.getvalue());
			if (ScrollTextView.ScrollDirection.BOTTOM_TO_TOP == sd) {
				setHorizontal(false);
			}
			if (ScrollTextView.ScrollDirection.LEFT_TO_RIGHT == sd) {
				reverseDirection = true;
			}
		}

		bind = data.getBindByName(PROP_FROM_BEGIN);
		if (bind != null) {
			fromBegin = Boolean.parseBoolean(bind.getValue().getvalue());
		}

		bind = data.getBindByName(PROP_SCROLL_SPEED);
		if (bind != null) {
			// The speed is given in dp per second and converted to pixels by the screen density;
			// for example, 30 at density 1.5 becomes 45.
			setSpeed(Float.parseFloat(bind.getValue().getvalue())
					* getResources().getDisplayMetrics().density);
		}
	}

	private boolean mAutoScroll = true;
	private View mData;

	@Override
	public View getViewData() {
		return mData;
	}

	@Override
	public void onAction(String type) {
		ActionUtils.handleAction(this, mData, type);
	}

	private boolean mShowFocusFrame = false;

	@Override
	public boolean showFocusFrame() {
		return mShowFocusFrame;
	}

	@Override
	public void setShowFocusFrame(boolean show) {
		mShowFocusFrame = show;
	}

	@Override
	public void rebind(List<Bind> extBinds) {
		// applyExtBinds returns how many binds it applied; when none were applied the view is left
		// as it is. Otherwise every bind, including the common properties, is applied again.
		int applied = mData.applyExtBinds(extBinds);
		if (applied > 0) {
			bindProperty(mData);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mAutoScroll) {
			startScroll(-1);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Pausing on detach stops the scroll while the view is off screen; onAttachedToWindow
		// restarts it if the view is attached again.
		pauseScroll();
		super.onDetachedFromWindow();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if (hasWindowFocus) {
			if (mAutoScroll) {
				startScroll(-1);
				requestLayout();
			}
		} else {
			pauseScroll();
		}

		super.onWindowFocusChanged(hasWindowFocus);
	}
	
	/**
	 * Sets the typeface on the paint directly, replacing anything set earlier from the font or
	 * textStyle binds.
	 */
	public void setTypeFace(Typeface typeface){
		getPaint().setTypeface(typeface);
	}

}
