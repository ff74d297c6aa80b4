package ipanel.join.configuration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bind's value: its type and its text, which can also be read as a JSON object or array.
 */
public class Value {

	private String mType;
	private String mValue;

	Value(String type, String value) {
		mType = type;
		mValue = value;
	}

	public String getType() {
		return mType;
	}

	public String getvalue() {
		return mValue;
	}

	public JSONObject getJsonValue() throws JSONException {
		return new JSONObject(mValue);
	}

	public JSONArray getArrayValue() throws JSONException {
		return new JSONArray(mValue);
	}
}
