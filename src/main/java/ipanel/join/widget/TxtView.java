/*
 * TextView built only from a configuration View. After the shared binds are applied, "text" is
 * shown as HTML, "textSize" becomes a scaled pixel size and a string-typed "textColor" becomes the
 * colour. Actions and the focus-frame flag work through the stored configuration.
 */
package ipanel.join.widget;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.widget.TextView;

import ipanel.join.configuration.Bind;
import ipanel.join.configuration.Value;
import ipanel.join.configuration.View;

public class TxtView extends TextView implements IConfigView {

	public static final String PROP_TEXT = "text";
	public static final String PROP_TEXT_SIZE = "textSize";
	public static final String PROP_TEXT_COLOR = "textColor";

	private View mData;
	private boolean mShowFocusFrame = false;

	public TxtView(Context context, View data) {
		super(context);
		mData = data;
		PropertyUtils.setCommonProperties(this, data);

		Bind bind = data.getBindByName(PROP_TEXT);
		if (bind != null) {
			// HTML, shown with its styling.
			setText(Html.fromHtml(bind.getValue().getvalue()));
		}

		bind = data.getBindByName(PROP_TEXT_SIZE);
		// A size of 20 at density 2 becomes 40 pixels. A value Float.parseFloat cannot read throws
		// out of the constructor.
		if (bind != null) {
			// Pixel unit, so the scaled value is not converted from sp again.
			setTextSize(TypedValue.COMPLEX_UNIT_PX,
					PropertyUtils.getScaledSize(Float.parseFloat(bind.getValue().getvalue())));
		}

		bind = data.getBindByName(PROP_TEXT_COLOR);
		if (bind != null) {
			Value v = bind.getValue();
			// Only string-typed values set the color; any other type is ignored.
			if ("string".equals(v.getType())) {
				setTextColor(PropertyUtils.parseColor(v.getvalue()));
			}
		}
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
