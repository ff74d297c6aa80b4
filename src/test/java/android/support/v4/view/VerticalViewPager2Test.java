/*
 * Robolectric test that drives VerticalViewPager2 with DPAD key-downs over three TxtView pages
 * from a non-looping BasicPagerAdapter. key reports whether the pager handled a key, and settle
 * lets a page change finish before the test checks the current item, each page's selected state
 * and its translation.
 */
package android.support.v4.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import ipanel.join.widget.BasicPagerAdapter;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class VerticalViewPager2Test {

	private static boolean key(VerticalViewPager2 p, int code) {
		return p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	private static void settle(VerticalViewPager2 p) {
		// One second of fake time passes first, so a running scroll has used up its time before
		// computeScroll is called by hand. The last idle runs whatever those calls posted.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		p.computeScroll();
		p.computeScroll();
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void dpadTurnsPagesVerticallyAndMarksSelected() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		VerticalViewPager2 p = new VerticalViewPager2(act);
		p.setShouldSetSelectedStatus(true);
		p.setFreezeKeyWhenScrolling(true);
		String page = "{'class':'ipanel.join.widget.TxtView'}";
		p.setAdapter(new BasicPagerAdapter(new JSONArray("[" + page + "," + page + "," + page + "]")));
		act.setContentView(p);
		shadowOf(getMainLooper()).idle();
		assertTrue(p.findViewWithTag("_BasicPagerAdapter_0").isSelected());

		// This pager does not handle sideways keys, so false comes back.
		assertFalse(key(p, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertTrue(key(p, KeyEvent.KEYCODE_DPAD_DOWN));
		assertEquals(1, p.getCurrentItem());
		// While the page moves, keys are swallowed.
		assertTrue(key(p, KeyEvent.KEYCODE_DPAD_DOWN));
		assertEquals(1, p.getCurrentItem());
		settle(p);
		assertTrue(p.findViewWithTag("_BasicPagerAdapter_1").isSelected());
		assertFalse(p.findViewWithTag("_BasicPagerAdapter_0").isSelected());
		// The page before is drawn one page height above.
		assertEquals(-p.getHeight(), p.findViewWithTag("_BasicPagerAdapter_0").getTranslationY(), 1);

		assertTrue(key(p, KeyEvent.KEYCODE_DPAD_UP));
		settle(p);
		assertEquals(0, p.getCurrentItem());
		// Up on the first page is not handled, since no page lies before it when the adapter does
		// not loop.
		assertFalse(key(p, KeyEvent.KEYCODE_DPAD_UP));
	}
}
