package ipanel.join.widget;

import ipanel.join.configuration.View;

/**
 * A widget built from a configuration View.
 */
public interface IConfigView {

	View getViewData();

	/**
	 * Runs the action that the bind of this name describes.
	 */
	void onAction(String action);

	boolean showFocusFrame();

	void setShowFocusFrame(boolean show);
}
