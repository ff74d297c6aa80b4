/*
 * Parses HTML through HtmlParser.fromHtml with a custom HtmlTagHandler and checks which spans the
 * font, del and img tags leave behind, showing that the handler sees these tags before
 * android.text.Html handles them itself. assertSpan requires exactly one span of the given type
 * and checks its start and end.
 */
package cn.melsadex.android.text;

import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;

import cn.melsadex.android.reflect.SysUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HtmlParserTest {

	static void assertSpan(Spanned s, Class<?> type, int start, int end) {
		Object[] spans = s.getSpans(0, s.length(), type);
		// The span type's simple name is the failure message, so a wrong count identifies which
		// span class was affected.
		assertEquals(type.getSimpleName(), 1, spans.length);
		assertEquals(start, s.getSpanStart(spans[0]));
		assertEquals(end, s.getSpanEnd(spans[0]));
	}

	@Test
	public void handlerGetsTagsFirst() {
		HtmlTagHandler h = new HtmlTagHandler().typeface(
				new HtmlTagHandler.SimpleTypeFaceProvider("X", Typeface.MONOSPACE));
		Spanned s = HtmlParser.fromHtml("a<font size=\"20\" sizef=\"1.5\" face=\"x\">bc</font>"
				+ "<del>de</del><font size=\"big\" sizef=\"2\">f</font><img src=\"i.png\">", h);
		// The img tag turns into a single U+FFFC object replacement character after the text.
		assertEquals("abcdef\uFFFC", s.toString());
		assertSpan(s, AbsoluteSizeSpan.class, 1, 3);
		// The size attribute is treated as dp, so 20 becomes SysUtils.dp2px(20) pixels.
		assertEquals(SysUtils.dp2px(20), s.getSpans(0, 9, AbsoluteSizeSpan.class)[0].getSize());
		// a size that is no number stops that font's spans
		assertSpan(s, RelativeSizeSpan.class, 1, 3);
		// Only the first font carries a face attribute, so it produces the only typeface span,
		// which covers "bc".
		assertSpan(s, CustomTypefaceSpan.class, 1, 3);
		// taken by the handler, so android.text.Html adds no second one
		assertSpan(s, StrikethroughSpan.class, 3, 5);
	}
}
