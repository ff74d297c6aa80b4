package cn.melsadex.android.util;

import com.google.gson.Gson;

public class JSONUtil {

	private static final Gson GSON = new Gson();

	/**
	 * Fills a new instance of cls, public fields and nested lists included, from json.
	 */
	public static <T> T fromJSON(String json, Class<T> cls) {
		return GSON.fromJson(json, cls);
	}
}
