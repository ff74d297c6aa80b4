/*
 * Builds a vertically paging view from a configuration node, reading optional binds for offscreen
 * limit, key freezing, focus offset, margin, scroll duration and a JSON-built adapter. A listener
 * installed on the superclass sits between the pager and any caller listener. It freezes the
 * shared focus frame while pages move and refreshes it once they stop, then forwards each event.
 */
package ipanel.join.widget;

import android.content.Context;
import android.support.v4.view.VerticalViewPager2;

import ipanel.join.configuration.Bind;
import ipanel.join.configuration.ConfigState;
import ipanel.join.configuration.View;

import org.json.JSONArray;
import org.json.JSONException;

public class VerticalPager2 extends VerticalViewPager2 implements IConfigView {

	public static final String PROP_FOCUS_ITEM_OFFSET = "focusItemOffset";
	public static final String PROP_PAGE_MARGIN = "pageMargin";
	public static final String PROP_PAGE_SCROLL_DURATION = "pageScrollDuration";
	public static final String PROP_FREEZE_KEY_WHEN_SCROLL = "freezeKeyWhenScroll";

	private OnPageChangeListener mPageChangeListener;
	/**
	 * When false, scroll state changes are only forwarded and the shared frame listener is left
	 * alone.
	 */
	private boolean mControlFrame = true;
	private boolean mShowFocusFrame = false;
	private View mData;

	public VerticalPager2(Context context, View view) {
		super(context);
		mData = view;
		// Key freezing defaults to on here; the freezeKeyWhenScroll bind below may switch it off.
		this.setShouldSetSelectedStatus(true);
		this.setFreezeKeyWhenScrolling(true);
		PropertyUtils.setCommonProperties(this, mData);

		Bind bind = mData.getBindByName("offScreenPageLimit");
		if(bind != null) {
			// Integer.parseInt throws NumberFormatException on a non-numeric value, which is not
			// caught, so a bad value aborts construction; the same holds for the other numeric
			// binds.
			this.setOffscreenPageLimit(Integer.parseInt(bind.getValue().getvalue()));
		}
		bind = mData.getBindByName(PROP_FREEZE_KEY_WHEN_SCROLL);
		if(bind != null) {
			this.setFreezeKeyWhenScrolling(Boolean.parseBoolean(bind.getValue().getvalue()));
		}
		bind = mData.getBindByName(PROP_FOCUS_ITEM_OFFSET);
		if(bind != null) {
			this.setFocusItemOffset(Integer.parseInt(bind.getValue().getvalue()));
		}
		bind = mData.getBindByName(PROP_PAGE_MARGIN);
		if(bind != null) {
			this.setPageMargin(Integer.parseInt(bind.getValue().getvalue()));
		}
		bind = mData.getBindByName(PROP_PAGE_SCROLL_DURATION);
		if(bind != null) {
			this.setPageScrollDuration(Integer.parseInt(bind.getValue().getvalue()));
		}
		// Goes to the superclass directly because the override below only stores the caller's
		// listener, so this wrapper stays installed for the pager's whole life.
		super.setOnPageChangeListener(new OnPageChangeListener(){

			@Override
			public void onPageSelected(int position) {
				if(mPageChangeListener != null) {
					mPageChangeListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				if(mPageChangeListener != null) {
					mPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (mControlFrame) {
					if(state == SCROLL_STATE_DRAGGING
							|| state == SCROLL_STATE_SETTLING) {
						ConfigState.getInstance().getFrameListener().freezeFrame();
					} else if (state == SCROLL_STATE_IDLE) {
						// Posting delays the update to a later pass of the UI message queue, after
						// this callback and the pager's own idle handling return.
						VerticalPager2.this.post(new Runnable(){
							@Override
							public void run() {
								ConfigState.getInstance().getFrameListener().updateFrame();
							}
						});
					}
				}
				if(mPageChangeListener != null) {
					mPageChangeListener.onPageScrollStateChanged(state);
				}
			}

		});

		bind = mData.getBindByName("FragmentPagerAdapter");
		if(bind != null) {
			try {
				JSONArray jsa = bind.getValue().getArrayValue();
				this.setAdapter(new BasicPagerAdapter(jsa));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Read after the plain adapter, so when both binds are present this looping adapter
		// replaces it; here the bind's string value is parsed as JSON, unlike the array value used
		// above.
		bind = mData.getBindByName("LoopPagerAdapter");
		if(bind != null) {
			try {
				JSONArray jsa = new JSONArray(bind.getValue().getvalue());
				this.setAdapter(new BasicPagerAdapter(jsa, true));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void setControlFrame(boolean control) {
		this.mControlFrame = control;
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mPageChangeListener = listener;
	}

	/**
	 * Looks a page up by tag, so position 3 finds the descendant tagged "_BasicPagerAdapter_3", or
	 * null if none carries it.
	 */
	public android.view.View getViewByPosition(int pos) {
		return this.findViewWithTag("_BasicPagerAdapter_" + pos);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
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
