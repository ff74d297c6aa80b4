package ipanel.join.widget;

import android.view.ViewGroup;

import ipanel.join.configuration.View;

/**
 * A configuration widget that holds others and lays them out by their "LayoutParams" bind.
 */
public interface IConfigViewGroup extends IConfigView {

	ViewGroup.LayoutParams genConfLayoutParams(View data);
}
