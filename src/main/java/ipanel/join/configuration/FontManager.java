/*
 * One shared instance caches typefaces by asset path. applyFontTo loads a path from the context's
 * assets on its first request, stores the result and sets the typeface on the paint on every call.
 */
package ipanel.join.configuration;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces loaded from the assets by their path, each loaded once.
 */
public class FontManager {

	private static FontManager sMe = new FontManager();

	private HashMap<String, Typeface> mFonts = new HashMap<String, Typeface>();

	public static FontManager getMe() {
		return sMe;
	}

	public void applyFontTo(String name, Context ctx, Paint paint) {
		Typeface typeface = mFonts.get(name);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(ctx.getAssets(), name);
			mFonts.put(name, typeface);
		}
		paint.setTypeface(typeface);
	}
}
