/*
 * A RelativeLayout built from a configuration View object: the data constructor stores the data
 * and applies the common properties. genConfLayoutParams turns a child's "LayoutParams" JSON bind
 * into scaled RelativeLayout params. onAction passes action types to ActionUtils along with the
 * stored data, and the focus-frame flag is only stored and returned.
 */
package ipanel.join.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import ipanel.join.configuration.Bind;
import ipanel.join.configuration.View;

import org.json.JSONObject;

public class RelativeLayout extends android.widget.RelativeLayout implements IConfigViewGroup {

	/**
	 * Null when the view is built with the Context or AttributeSet constructors, so getViewData
	 * then returns null and onAction passes null on.
	 */
	private View mData;

	public RelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RelativeLayout(Context context) {
		super(context);
	}

	public RelativeLayout(Context context, View data) {
		super(context);
		mData = data;
		PropertyUtils.setCommonProperties(this, data);
	}

	@Override
	public ViewGroup.LayoutParams genConfLayoutParams(View data) {
		Bind bd = data.getBindByName("LayoutParams");
		if (bd != null) {
			try {
				JSONObject jobj = bd.getValue().getJsonValue();
				// Width and height fall back to WRAP_CONTENT when the JSON lacks them, and both
				// the given and the default values go through getScaledSize.
				final android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
						PropertyUtils.getScaledSize(jobj.optInt("width",
								ViewGroup.LayoutParams.WRAP_CONTENT)),
						PropertyUtils.getScaledSize(jobj.optInt("height",
								ViewGroup.LayoutParams.WRAP_CONTENT)));

				// Each side is read through its own PropertyUtils helper; without a "margin" key
				// the margins keep their zero defaults.
				if (jobj.has("margin")) {
					final JSONObject margin = jobj.getJSONObject("margin");
					params.leftMargin = PropertyUtils.getScaledLeft(margin);
					params.rightMargin = PropertyUtils.getScaledRight(margin);
					params.topMargin = PropertyUtils.getScaledTop(margin);
					params.bottomMargin = PropertyUtils.getScaledBottom(margin);
				}

				return params;
			} catch (Exception e) {
				// Any failure, such as a "margin" value that is not an object, drops the partly
				// built params and falls through to the defaults.
				e.printStackTrace();
			}
		}

		// Reached when there is no LayoutParams bind or its JSON could not be used.
		return generateDefaultLayoutParams();
	}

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
}
