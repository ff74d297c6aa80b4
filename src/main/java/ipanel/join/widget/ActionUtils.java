package ipanel.join.widget;

import android.content.Intent;

import ipanel.join.configuration.Bind;
import ipanel.join.configuration.View;

public class ActionUtils {

	/**
	 * The bind named by action holds an intent URI (for example
	 * "intent:#Intent;action=android.settings.SETTINGS;end"), which is started from the view's
	 * context. Without data or without that bind, nothing happens.
	 */
	public static void handleAction(android.view.View view, View data, String action) {
		Bind bind = data != null ? data.getBindByName(action) : null;
		if (bind != null) {
			try {
				view.getContext().startActivity(
						Intent.parseUri(bind.getValue().getvalue(), Intent.URI_INTENT_SCHEME));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
