/*
 * FrameLayout built from configuration. The (Context, View) constructor keeps the configuration
 * and applies the shared binds, including showFocusFrame. genConfLayoutParams turns a child's
 * "LayoutParams" bind into scaled FrameLayout params, and onAction starts the intent held by the
 * bind the action names. The other two constructors leave the configuration null, so onAction does
 * nothing for them.
 */
package ipanel.join.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import ipanel.join.configuration.Bind;
import ipanel.join.configuration.View;

import org.json.JSONObject;

public class FrameLayout extends android.widget.FrameLayout implements IConfigViewGroup {

	private View mData;
	private boolean mShowFocusFrame = false;

	public FrameLayout(Context context) {
		super(context);
	}

	public FrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FrameLayout(Context context, View data) {
		super(context);
		mData = data;
		PropertyUtils.setCommonProperties(this, data);
	}

	@Override
	public ViewGroup.LayoutParams genConfLayoutParams(View data) {
		// Without a "LayoutParams" bind, or on any JSON error, default params are returned.
		Bind bd = data.getBindByName("LayoutParams");
		if (bd != null) {
			try {
				JSONObject jobj = bd.getValue().getJsonValue();
				// A missing width or height falls back to WRAP_CONTENT, which getScaledSize leaves
				// negative and unchanged. A width of 100 at density 2 becomes 200 pixels.
				final LayoutParams params = new LayoutParams(
						PropertyUtils.getScaledSize(jobj.optInt("width", LayoutParams.WRAP_CONTENT)),
						PropertyUtils.getScaledSize(jobj.optInt("height", LayoutParams.WRAP_CONTENT)));
				// An absent gravity reaches parseGravity as an empty string.
				params.gravity = PropertyUtils.parseGravity(jobj.optString("gravity"));
				// Without "margin" all margins stay 0. Inside it, a missing side reads as 0.
				if (jobj.has("margin")) {
					final JSONObject margin = jobj.getJSONObject("margin");
					params.leftMargin = PropertyUtils.getScaledLeft(margin);
					params.rightMargin = PropertyUtils.getScaledRight(margin);
					params.topMargin = PropertyUtils.getScaledTop(margin);
					params.bottomMargin = PropertyUtils.getScaledBottom(margin);
				}
				return params;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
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

	@Override
	public boolean showFocusFrame() {
		return mShowFocusFrame;
	}

	@Override
	public void setShowFocusFrame(boolean show) {
		mShowFocusFrame = show;
	}
}
