package cn.melsadex.android.widget;

import cn.melsadex.android.util.ViewGroupSelector;

/**
 * A ViewGroup that draws a focus selector over its children through a ViewGroupSelector.
 */
public interface IViewGroupSelector {
	ViewGroupSelector getViewGroupSelector();
}
