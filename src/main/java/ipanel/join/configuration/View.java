package ipanel.join.configuration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration of one widget: its id, the widget class that shows it and its binds, read from
 * JSON such as {"id":"title","class":"ipanel.join.widget.TxtView","binds":[{"name":"text",
 * "value":"Hello"}]}.
 */
public class View {

	private String mId;
	private String mClassName;
	private List<Bind> mBinds = new ArrayList<Bind>();

	public View(JSONObject json) throws JSONException {
		mId = json.optString("id", null);
		mClassName = json.optString("class", null);
		JSONArray binds = json.optJSONArray("binds");
		for (int i = 0; binds != null && i < binds.length(); i++) {
			mBinds.add(new Bind(binds.getJSONObject(i)));
		}
	}

	public String getId() {
		return mId;
	}

	/**
	 * Full name of the widget class, which has a (Context, View) constructor.
	 */
	public String getClassName() {
		return mClassName;
	}

	/**
	 * The first bind with this name, or null.
	 */
	public Bind getBindByName(String name) {
		for (Bind bind : mBinds) {
			if (bind.getName().equals(name)) {
				return bind;
			}
		}
		return null;
	}

	/**
	 * Takes each external bind whose target matches this view's id, in place of the bind of the
	 * same name or added, and returns how many were taken.
	 */
	public int applyExtBinds(List<Bind> extBinds) {
		int applied = 0;
		for (Bind ext : extBinds) {
			if (ext.matchTarget(mId)) {
				int index = mBinds.indexOf(getBindByName(ext.getName()));
				if (index >= 0) {
					mBinds.set(index, ext);
				} else {
					mBinds.add(ext);
				}
				applied++;
			}
		}
		return applied;
	}
}
