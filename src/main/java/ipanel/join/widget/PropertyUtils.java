package ipanel.join.widget;

import android.graphics.Color;
import android.view.Gravity;

import cn.melsadex.android.reflect.SysUtils;

import ipanel.join.configuration.Bind;
import ipanel.join.configuration.View;

import org.json.JSONObject;

/**
 * Sizes in the configuration are in dp of the application (SettingApp fakes the density so that
 * the short side of the screen is 720 dp), and are scaled to pixels here.
 */
public class PropertyUtils {

	public static final String PROP_BACKGROUND = "background";
	public static final String PROP_PADDING = "padding";
	public static final String PROP_FOCUSABLE = "focusable";
	public static final String PROP_SHOW_FOCUS_FRAME = "showFocusFrame";

	/**
	 * Applies the binds every widget shares: background colour, padding, focusable and, for an
	 * IConfigView, whether the focus frame shows on it.
	 */
	public static void setCommonProperties(android.view.View v, View data) {
		Bind bind = data.getBindByName(PROP_BACKGROUND);
		if (bind != null) {
			v.setBackgroundColor(parseColor(bind.getValue().getvalue()));
		}
		bind = data.getBindByName(PROP_PADDING);
		if (bind != null) {
			try {
				JSONObject padding = bind.getValue().getJsonValue();
				v.setPadding(getScaledLeft(padding), getScaledTop(padding),
						getScaledRight(padding), getScaledBottom(padding));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		bind = data.getBindByName(PROP_FOCUSABLE);
		if (bind != null) {
			v.setFocusable(Boolean.parseBoolean(bind.getValue().getvalue()));
		}
		bind = data.getBindByName(PROP_SHOW_FOCUS_FRAME);
		if (bind != null && v instanceof IConfigView) {
			((IConfigView) v).setShowFocusFrame(Boolean.parseBoolean(bind.getValue().getvalue()));
		}
	}

	private static float density() {
		return SysUtils.currentApplication().getResources().getDisplayMetrics().density;
	}

	/**
	 * Negative sizes such as WRAP_CONTENT and MATCH_PARENT stay as they are.
	 */
	public static int getScaledSize(int size) {
		return size < 0 ? size : Math.round(size * density());
	}

	public static float getScaledSize(float size) {
		return size < 0 ? size : size * density();
	}

	public static int getScaledLeft(JSONObject json) {
		return getScaledSize(json.optInt("left"));
	}

	public static int getScaledRight(JSONObject json) {
		return getScaledSize(json.optInt("right"));
	}

	public static int getScaledTop(JSONObject json) {
		return getScaledSize(json.optInt("top"));
	}

	public static int getScaledBottom(JSONObject json) {
		return getScaledSize(json.optInt("bottom"));
	}

	/**
	 * "#RRGGBB", "#AARRGGBB" or a colour name such as "red".
	 */
	public static int parseColor(String color) {
		return Color.parseColor(color);
	}

	/**
	 * Names joined by '|', such as "center_vertical|right"; unknown names are skipped and an empty
	 * string gives NO_GRAVITY.
	 */
	public static int parseGravity(String gravity) {
		int result = Gravity.NO_GRAVITY;
		for (String name : gravity.split("\\|")) {
			name = name.trim();
			if ("left".equals(name)) {
				result |= Gravity.LEFT;
			} else if ("right".equals(name)) {
				result |= Gravity.RIGHT;
			} else if ("top".equals(name)) {
				result |= Gravity.TOP;
			} else if ("bottom".equals(name)) {
				result |= Gravity.BOTTOM;
			} else if ("center".equals(name)) {
				result |= Gravity.CENTER;
			} else if ("center_vertical".equals(name)) {
				result |= Gravity.CENTER_VERTICAL;
			} else if ("center_horizontal".equals(name)) {
				result |= Gravity.CENTER_HORIZONTAL;
			}
		}
		return result;
	}
}
