package ipanel.join.configuration;

import org.json.JSONObject;

/**
 * A named property of a view, read from JSON such as {"name":"textColor","type":"string",
 * "value":"#ffffff","target":"title"}. The type defaults to "string"; a JSON object or array
 * value is kept as its JSON text.
 */
public class Bind {

	private String mName;
	private String mTarget;
	private Value mValue;

	public Bind(JSONObject json) {
		mName = json.optString("name");
		mTarget = json.optString("target", null);
		mValue = new Value(json.optString("type", "string"), json.optString("value", null));
	}

	public String getName() {
		return mName;
	}

	public Value getValue() {
		return mValue;
	}

	/**
	 * A bind without a target matches every view.
	 */
	public boolean matchTarget(String id) {
		return mTarget == null || mTarget.equals(id);
	}
}
