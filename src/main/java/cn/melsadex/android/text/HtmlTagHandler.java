/*
 * Turns font, del and img tags met by HtmlParser into Android spans over the text written between
 * each tag's start and end. On an opening tag it pushes the current output length, and for font
 * and img it also pushes a map of the tag's attributes. The matching close pops these and applies
 * size, relative-size or typeface spans, a strikethrough, or an image span loaded through an
 * ImageFetcher. Nesting works because both stacks pop in reverse push order. The typeface and img
 * builder methods supply the provider, host view and fetcher; without them, face attributes and
 * images are skipped.
 */
package cn.melsadex.android.text;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.View;

import cn.melsadex.android.net.imgcache.BaseImageFetchTask;
import cn.melsadex.android.net.imgcache.ImageFetcher;
import cn.melsadex.android.reflect.SysUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.xml.sax.Attributes;

public class HtmlTagHandler implements HtmlParser.TagHandler {
	private static String TAG = HtmlTagHandler.class.getSimpleName();
	private static final String TAG_FONT = "font";
	private static final String TAG_DEL = "del";
	private static final String TAG_IMG = "img";
	private static final String ATTR_SIZE = "size";
	private static final String ATTR_FACE = "face";
	private static final String ATTR_SIZEF = "sizef";
	
	private static final String ATTR_SRC = "src";
	private static final String ATTR_WIDTH = "width";
	private static final String ATTR_HEIGHT = "height";

	/**
	 * handleTag returns true only for these tags; font tags get false even though their spans are
	 * applied.
	 */
	private Set<String> blockTags = new HashSet<String>(Arrays.asList(TAG_IMG, TAG_DEL));
	
	private Set<String> myTags = new HashSet<String>(Arrays.asList(TAG_FONT, TAG_DEL, TAG_IMG));
	/**
	 * Output length at each open tag in myTags, popped by the matching close to give the span
	 * start.
	 */
	private Stack<Integer> startIndex = new Stack<Integer>();
	/**
	 * Holds maps only for open font and img tags; del pushes nothing here, so only font and img
	 * closes may pop.
	 */
	private Stack<Map<String,  String>> propertyValue = new Stack<Map<String,String>>();
	private ITypefaceProvider provider;
	private View hostView;
	private ImageFetcher imageFetcher;
	
	public HtmlTagHandler typeface(ITypefaceProvider p) {
		this.provider = p;
		return this;
	}

	@Override
	public boolean handleTag(boolean opening, String tag, Editable output,
			Attributes attributes) {
		// Unhandled tags push nothing, so they cannot unbalance either stack.
		if (!myTags.contains(tag)) {
			return false;
		}
		if (opening) {
			// Example: with "ab" already written, an opening font pushes 2; if "cd" follows, the
			// close spans 2 to 4.
			startIndex.push(output.length());
			handlerStartTAG(tag, output, attributes);
		} else {
			int start = startIndex.pop();
			handlerEndTAG(tag, output, start);
		}
		return handlerBYDefault(tag);
	}
	
	private void handlerStartTAG(String tag, Editable output, Attributes attributes) {
		if (tag.equalsIgnoreCase(TAG_FONT)) {
			handlerStartFONT(output, attributes);
		} else if (TAG_IMG.equalsIgnoreCase(tag)) {
			propertyValue.push(getValues(attributes, ATTR_SRC, ATTR_WIDTH, ATTR_HEIGHT));
		}
	}
	
	private void handlerEndTAG(String tag, Editable output, int start) {
		if (tag.equalsIgnoreCase(TAG_FONT)) {
			handlerEndFONT(start, output);
		} else if (tag.equalsIgnoreCase(TAG_DEL)) {
			handlerEndDEL(start, output);
		} else if (TAG_IMG.equalsIgnoreCase(tag)) {
			handlerEndImg(start, output);
		}
	}

	private void handlerEndImg(int start, Editable output) {
		try {
			// The map is popped before parsing, so the stack stays balanced. A missing width or
			// height makes parseInt throw, and the catch drops the image.
			Map<String,String> props = propertyValue.pop();
			Log.d(TAG, "handlerEndImg props=" + props + ", output=" + output);
			if (props != null) {
				String src = props.get(ATTR_SRC);
				int w = Integer.parseInt(props.get(ATTR_WIDTH));
				int h = Integer.parseInt(props.get(ATTR_HEIGHT));
				if (!TextUtils.isEmpty(src) && hostView != null && imageFetcher != null) {
					// ImgSpan shows a transparent placeholder of width by height dp until
					// loadDrawable delivers the image into it.
					ImgSpan span = new ImgSpan(hostView, w, h);
					BaseImageFetchTask bgTask = imageFetcher.getBaseTask(src);
					bgTask.setEnableGifLoading(true);
					imageFetcher.loadDrawable(bgTask, span);
					output.setSpan(span, start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		} catch (Exception e) {
			Log.w(TAG, e);
		}
	}

	private void handlerStartFONT(Editable output, Attributes attributes) {
		propertyValue.push(getValues(attributes, ATTR_SIZE, ATTR_FACE, ATTR_SIZEF));
	}
	
	/**
	 * Keeps only attributes that are present; absent ones are left out rather than stored as null.
	 * Returns null only when attrs itself is null, which the varargs callers here never pass.
	 */
	private Map<String,String> getValues(Attributes attributes, String...attrs) {
		if (attrs != null) {
			Map<String, String> props = new HashMap<String, String>();
			for (String attr : attrs) {
				String val = HtmlParser.getValue(attributes, attr);
				if (val != null) {
					props.put(attr, val);
				}
			}
			return props;
		}
		return null;
	}

	/**
	 * Each attribute is applied on its own: size in dp is converted to pixels as an absolute size,
	 * sizef is a multiplier (1.5 makes text half again larger), and face goes through the
	 * provider. A value that fails to parse throws into the catch, which drops later attributes
	 * but keeps spans already set.
	 */
	private void handlerEndFONT(int start, Editable output) {
		try {
			Map<String,String> props = propertyValue.pop();
			Log.d(TAG, "handlerEndFONT props=" + props);
			if (props != null) {
				String val = props.get(ATTR_SIZE);
				if (!TextUtils.isEmpty(val)) {
					int dp = Integer.parseInt(val);
					output.setSpan(new AbsoluteSizeSpan(SysUtils.dp2px(dp)), start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				val = props.get(ATTR_SIZEF);
				if (!TextUtils.isEmpty(val)) {
					Float sizef = Float.parseFloat(val);
					output.setSpan(new RelativeSizeSpan(sizef), start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				val = props.get(ATTR_FACE);
				if (!TextUtils.isEmpty(val) && provider != null) {
					Typeface tf = provider.getTypeFace(val);
					if (tf != null) {
						output.setSpan(new CustomTypefaceSpan(tf), start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
		} catch (Exception e) {
			Log.w(TAG, e);
		}
		
	}

	private void handlerEndDEL(int start, Editable output) {
		output.setSpan(new StrikethroughSpan(), start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	private boolean handlerBYDefault(String tag) {
		return blockTags.contains(tag);
	}

	public interface ITypefaceProvider {
		/**
		 * return typeface for {@code face}. return null if not supported
		 * @param face
		 * @return
		 */
		Typeface getTypeFace(String face);
	}
	
	public static class SimpleTypeFaceProvider implements ITypefaceProvider {
		public String name;
		public Typeface typeface;
		
		public SimpleTypeFaceProvider(String name, Typeface typeface) {
			this.name = name;
			this.typeface = typeface;
		}

		@Override
		public Typeface getTypeFace(String face) {
			// Matches the single configured name ignoring case, so name "Serif" answers face
			// "serif"; any other face gets null.
			return name.equalsIgnoreCase(face) ? typeface : null;
		}
	}
	
	/**
	 * Enables img handling; each ImgSpan keeps the view so it can redraw it once its image loads.
	 */
	public HtmlTagHandler img(View v, ImageFetcher fe) {
		this.hostView = v;
		this.imageFetcher = fe;
		return this;
	}

}
