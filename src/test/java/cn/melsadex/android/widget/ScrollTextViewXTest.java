/*
 * Drives ScrollTextViewX's scrolling with the main looper's clock. Text wider than the 20x40 view
 * scrolls at the set speed, pausing freezes offset, and resuming continues until a full pass ends
 * back at 0. Text that fits never moves. show() sets the text and lays the view out at 20x40 by
 * hand.
 */
package cn.melsadex.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScrollTextViewXTest {

	static void show(ScrollTextViewX v, String text) {
		v.setText(text);
		v.measure(MeasureSpec.makeMeasureSpec(20, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(40, MeasureSpec.EXACTLY));
		v.layout(0, 0, 20, 40);
	}

	static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void scrollsTextThatDoesNotFit() {
		ScrollTextViewX v = new ScrollTextViewX(RuntimeEnvironment.getApplication());
		v.setLayoutParams(new ViewGroup.LayoutParams(20, 40));
		show(v, "a text too long to fit in twenty pixels");
		// With speed 100, 500 ms of looper time must give an offset between 40 and 50, which is
		// roughly 100 px per second.
		v.setSpeed(100);
		v.textSpace = 1000;
		v.startScroll(1);
		idle(500);
		float o = v.offset;
		assertTrue(o > 40 && o <= 50);
		v.pauseScroll();
		idle(500);
		assertEquals(o, v.offset, 0);
		// resumes, and one pass later rests at the start
		v.startScroll(1);
		idle(100);
		assertTrue(v.offset > o);
		// 60 s is far longer than one pass takes at this speed, so the scroll has ended and offset
		// must be back at 0.
		idle(60000);
		assertEquals(0, v.offset, 0);

		show(v, "fits");
		// Text that fits keeps offset at 0, even when -1 is passed.
		v.startScroll(-1);
		idle(1000);
		assertEquals(0, v.offset, 0);
	}
}
