/*
 * Builds a flipper that shows one child at a time from a configuration node: the constructor
 * applies common properties, then optional binds for switch animations, bring-to-front
 * suppression, children from a JSON array, flip interval and auto-start. Children come from
 * calling a pager adapter's instantiateItem with this flipper as container. genConfLayoutParams
 * turns a child's LayoutParams bind into frame layout parameters, falling back to defaults on any
 * error.
 */
package ipanel.join.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.ViewGroup;

import ipanel.join.ad.widget.SwitchAnimations;
import ipanel.join.configuration.Bind;
import ipanel.join.configuration.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewFlipper extends android.widget.ViewFlipper implements IConfigViewGroup {
	
	public static final String PROP_ANIMATION_TYPE = "animationType";
	public static final String PROP_DISABLE_BRING_TO_FRONT = "disableBringToFront";
	public static final String PROP_FLIP_INTERVAL = "flipInterval";
	public static final String PROP_AUTO_START = "autoStart";
	
	/**
	 * When true, bringChildToFront does nothing, so the child order is not changed by that call.
	 */
	protected boolean disableBringToFront = false;
	private boolean mShowFocusFrame = false;
	private ipanel.join.configuration.View mData;

	/**
	 * The framework constructors leave mData null, so getViewData returns null and onAction passes
	 * null to ActionUtils.
	 */
	public ViewFlipper(Context context) {
		super(context);
	}

	public ViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ViewFlipper(Context context, ipanel.join.configuration.View view) {
		super(context);
		mData = view;
		PropertyUtils.setCommonProperties(this, mData);
		
		Bind bindAnimType = mData.getBindByName(PROP_ANIMATION_TYPE);
		if(bindAnimType != null) {
			try {
				// valueOf throws IllegalArgumentException for a name matching no constant; the
				// catch below then leaves the in and out animations unchanged.
				SwitchAnimations.AnimationType animType = SwitchAnimations.AnimationType.valueOf(bindAnimType.getValue().getvalue());
				if(animType != null) {
					this.setInAnimation(SwitchAnimations.getInAnimation(context, animType));
					this.setOutAnimation(SwitchAnimations.getOutAnimation(context, animType));
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		Bind bindDisableBringToFront = mData.getBindByName(PROP_DISABLE_BRING_TO_FRONT);
		if(bindDisableBringToFront != null) {
			disableBringToFront = Boolean.parseBoolean(bindDisableBringToFront.getValue().getvalue());
		}
		Bind bindPagerAdapter = mData.getBindByName("FragmentPagerAdapter");
		if(bindPagerAdapter != null) {
			try {
				JSONArray jsa = bindPagerAdapter.getValue().getArrayValue();
				this.setAdapter(new BasicPagerAdapter(jsa));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Bind bindFlipInterval = mData.getBindByName(PROP_FLIP_INTERVAL);
		if(bindFlipInterval != null) {
			// Set after the children exist; a non-numeric value throws NumberFormatException,
			// which is not caught here.
			this.setFlipInterval(Integer.parseInt(bindFlipInterval.getValue().getvalue()));
		}
		Bind bindAutoStart = mData.getBindByName(PROP_AUTO_START);
		if(bindAutoStart != null) {
			this.setAutoStart(Boolean.parseBoolean(bindAutoStart.getValue().getvalue()));
		}
	}

	/**
	 * Calls instantiateItem once for each index from 0 to count - 1 with this flipper as
	 * container; a count of zero adds nothing, and no reference to the adapter is kept, so later
	 * adapter changes are not seen.
	 */
	private void setAdapter(PagerAdapter adapter) {
		int count = adapter.getCount();
		for(int i = 0; i < count; i++) {
			adapter.instantiateItem(this, i);
		}
	}

	@Override
	public void bringChildToFront(android.view.View child) {
		if(!disableBringToFront) {
			super.bringChildToFront(child);
		}
	}

	@Override
	public ViewGroup.LayoutParams genConfLayoutParams(ipanel.join.configuration.View viewData) {
		LayoutParams lp = null;
		Bind bindLayoutParams = viewData.getBindByName("LayoutParams");
		if(bindLayoutParams != null) {
			try {
				JSONObject jsonLayoutParams = bindLayoutParams.getValue().getJsonValue();
				// LayoutParams resolves to FrameLayout's, inherited through ViewFlipper; width and
				// height fall back to WRAP_CONTENT before scaling when absent.
				lp = new LayoutParams(
						PropertyUtils.getScaledSize(jsonLayoutParams.optInt("width", LayoutParams.WRAP_CONTENT)),
						PropertyUtils.getScaledSize(jsonLayoutParams.optInt("height", LayoutParams.WRAP_CONTENT)));
				
				lp.gravity = PropertyUtils.parseGravity(jsonLayoutParams.optString("gravity"));
				
				if(jsonLayoutParams.has("margin")) {
					JSONObject jsonMargin = jsonLayoutParams.getJSONObject("margin");
					lp.leftMargin = PropertyUtils.getScaledLeft(jsonMargin);
					lp.rightMargin = PropertyUtils.getScaledRight(jsonMargin);
					lp.topMargin = PropertyUtils.getScaledTop(jsonMargin);
					lp.bottomMargin = PropertyUtils.getScaledBottom(jsonMargin);
				}
			} catch(Exception e) {
				e.printStackTrace();
				// Any failure, such as a margin that is not a JSON object, discards the partly
				// built params and falls back to the defaults.
				lp = generateDefaultLayoutParams();
			}
		} else {
			lp = generateDefaultLayoutParams();
		}
		return lp;
	}

	@Override
	public ipanel.join.configuration.View getViewData() {
		return mData;
	}
	
	@Override
	public void onAction(String prop) {
		ActionUtils.handleAction(this, mData, prop);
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
