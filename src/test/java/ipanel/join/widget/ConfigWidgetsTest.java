/*
 * Builds configuration widgets from a configuration View whose binds are name/value pairs, then
 * checks how each bind is applied. The checks cover sizes scaled by density, HTML or plain text,
 * colors, styles, animations and flip timing. They also cover pager pages built from nested page
 * definitions, rebinds aimed by view id, the freeze and update callbacks around a page change, and
 * actions that start the intent bound to a name. v() wraps binds in a View with id v1, field()
 * reads private ScrollTextViewX fields and idle() advances the main looper clock.
 */
package ipanel.join.widget;

import static android.os.Looper.getMainLooper;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.TranslateAnimation;

import cn.melsadex.android.widget.ScrollTextViewX;

import ipanel.join.configuration.Bind;
import ipanel.join.configuration.ConfigState;
import ipanel.join.configuration.View;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Configuration widgets built from a configuration View's binds; ActionUtils. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class ConfigWidgetsTest {
	private final Activity act = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * xhdpi gives a density of 2, so a bound 100 becomes 200 px.
	 */
	private final float d = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
	/**
	 * Each pager page is a TxtView that its LayoutParams bind centers; the pager tests use it
	 * twice.
	 */
	private static final String PAGE = "{'class':'ipanel.join.widget.TxtView','binds':[{'name':'LayoutParams','value':{'gravity':'center'}}]}";

	private static View v(String binds) throws Exception {
		return new View(new JSONObject("{'id':'v1','binds':[" + binds + "]}"));
	}

	/**
	 * The field is looked up on ScrollTextViewX, where it is declared, because getDeclaredField
	 * does not search superclasses.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = ScrollTextViewX.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private void idle(long ms) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void layoutParamsScaledOrDefault() throws Exception {
		// At density 2, width 100 becomes 200 and the left and bottom margins 10 and 4 become 20
		// and 8; the unset top margin stays 0 and the unset height is WRAP_CONTENT.
		View data = v("{'name':'LayoutParams','value':{'width':100,'margin':{'left':10,'bottom':4},'gravity':'right|bottom'}}");
		RelativeLayout rl = new RelativeLayout(act, v(""));
		FrameLayout fl = new FrameLayout(act, v(""));
		android.widget.FrameLayout.LayoutParams fp = (android.widget.FrameLayout.LayoutParams) fl.genConfLayoutParams(data);
		for (MarginLayoutParams p : new MarginLayoutParams[] {(MarginLayoutParams) rl.genConfLayoutParams(data), fp}) {
			assertEquals(Math.round(100 * d), p.width);
			assertEquals(WRAP_CONTENT, p.height);
			assertEquals(Math.round(10 * d), p.leftMargin);
			assertEquals(Math.round(4 * d), p.bottomMargin);
			assertEquals(0, p.topMargin);
		}
		// 'right|bottom' is split and the two gravities OR'ed; only the FrameLayout params have a
		// gravity field.
		assertEquals(Gravity.RIGHT | Gravity.BOTTOM, fp.gravity);
		// No bind, or a margin that is no object: the container's default params.
		for (View bad : new View[] {v(""), v("{'name':'LayoutParams','value':{'width':100,'margin':3}}")}) {
			// A margin that is not an object drops the whole bind, width 100 included.
			assertEquals(WRAP_CONTENT, rl.genConfLayoutParams(bad).width);
			assertEquals(MATCH_PARENT, fl.genConfLayoutParams(bad).width);
		}
	}

	@Test
	public void textFrameAndTimeBinds() throws Exception {
		TxtView t = new TxtView(act, v("{'name':'text','value':'<b>Hi</b>'},{'name':'textSize','value':'20'},"
				+ "{'name':'textColor','value':'#ff0000'},{'name':'background','value':'#00ff00'},"
				+ "{'name':'padding','value':{'left':2}}"));
		// The text bind is read as HTML, so the tags are dropped.
		assertEquals("Hi", t.getText().toString());
		// The size is scaled by density, which makes 40 px here.
		assertEquals(20 * d, t.getTextSize(), 0.01);
		assertEquals(Color.RED, t.getCurrentTextColor());
		assertEquals(Color.GREEN, ((ColorDrawable) t.getBackground()).getColor());
		assertEquals(Math.round(2 * d), t.getPaddingLeft());
		// A radius of 8 becomes 16 px.
		assertEquals(8 * d, new RoundedFrameLayout(act, v("{'name':'radius','value':'8'}")).mCornerRadius, 0.01);

		TimeTxtView time = new TimeTxtView(act, v("{'name':'format','value':'yyyy/MM'}"));
		// The view is attached and idled so that it fills in the current time in the bound format.
		act.setContentView(time);
		idle(100);
		assertEquals(new SimpleDateFormat("yyyy/MM").format(new Date()), time.getText().toString());
	}

	@Test
	public void flipperBinds() throws Exception {
		ViewFlipper f = new ViewFlipper(act, v("{'name':'animationType','value':'PUSH_UP'},{'name':'flipInterval','value':'500'},"
				+ "{'name':'autoStart','value':'true'},{'name':'disableBringToFront','value':'true'},"
				+ "{'name':'FragmentPagerAdapter','value':[" + PAGE + "," + PAGE + "]}"));
		// PUSH_UP gives a TranslateAnimation.
		assertTrue(f.getInAnimation() instanceof TranslateAnimation);
		assertEquals(2, f.getChildCount());
		assertTrue(f.getChildAt(1) instanceof TxtView);
		assertEquals(Gravity.CENTER, ((android.widget.FrameLayout.LayoutParams) f.getChildAt(0).getLayoutParams()).gravity);
		// With disableBringToFront the move is ignored, so index 0 still holds the page tagged _0.
		f.bringChildToFront(f.getChildAt(0));
		assertEquals("_BasicPagerAdapter_0", f.getChildAt(0).getTag());
		act.setContentView(f);
		idle(0);
		// Robolectric reports the window GONE; a shown window starts the auto-started flipping.
		f.dispatchWindowVisibilityChanged(android.view.View.VISIBLE);
		// The 500 ms interval means no flip at 490 ms and the flip at 500 ms.
		idle(490);
		assertEquals(0, f.getDisplayedChild());
		idle(10);
		assertEquals(1, f.getDisplayedChild());
		// An unknown type keeps the default (no) animations.
		assertNull(new ViewFlipper(act, v("{'name':'animationType','value':'SPIN'}")).getInAnimation());
	}

	@Test
	public void scrollTextBindsAndRebind() throws Exception {
		ScrollTxtViewX s = new ScrollTxtViewX(act, v("{'name':'text','value':'<i>a</i>'},{'name':'textPlain','value':'<i>b</i>'},"
				+ "{'name':'textColor','type':'res','value':'#ff0000'},{'name':'textStyle','value':'Bold|Italic'},"
				+ "{'name':'scrollDirection','value':'LEFT_TO_RIGHT'}"));
		// textPlain sets the raw string with its tags kept and wins over text.
		assertEquals("<i>b</i>", s.getText().toString());
		// With type 'res', the value is not applied as the color #ff0000.
		assertNotEquals(Color.RED, s.getCurrentTextColor());
		assertEquals(Typeface.BOLD_ITALIC, s.getPaint().getTypeface().getStyle());
		// LEFT_TO_RIGHT sets both reverseDirection and horizontal.
		assertEquals(true, field(s, "reverseDirection"));
		assertEquals(true, field(s, "horizontal"));
		// A bind aimed at another view is not taken and nothing is re-applied.
		s.setText("z");
		s.rebind(Arrays.asList(new Bind(new JSONObject("{'name':'textPlain','value':'x','target':'other'}"))));
		assertEquals("z", s.getText().toString());
		// A bind aimed at v1 is taken and the earlier binds are applied again, so textPlain
		// restores the text and BOTTOM_TO_TOP turns horizontal off.
		s.rebind(Arrays.asList(new Bind(new JSONObject("{'name':'scrollDirection','value':'BOTTOM_TO_TOP','target':'v1'}"))));
		assertEquals("<i>b</i>", s.getText().toString());
		assertEquals(false, field(s, "horizontal"));
	}

	@Test
	public void verticalPagerPagesListenerAndFrame() throws Exception {
		final List<String> events = new ArrayList<String>();
		// The listener is held by the ConfigState singleton and shared across tests, so the
		// finally clears it.
		ConfigState.getInstance().setFrameListener(new ConfigState.FrameListener() {
			public void freezeFrame() {
				events.add("freeze");
			}

			public void updateFrame() {
				events.add("update");
			}
		});
		try {
			VerticalPager2 p = new VerticalPager2(act, v("{'name':'offScreenPageLimit','value':'2'},{'name':'pageMargin','value':'5'},"
					+ "{'name':'FragmentPagerAdapter','value':[" + PAGE + "," + PAGE + "]}"));
			// Both values are taken unscaled, so the margin stays 5 rather than 10.
			assertEquals(2, p.getOffscreenPageLimit());
			assertEquals(5, p.getPageMargin());
			p.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				public void onPageSelected(int position) {
					events.add("page" + position);
				}
			});
			act.setContentView(p);
			idle(0);
			assertTrue(p.getViewByPosition(1) instanceof TxtView);
			// This smooth-scrolls to page 1. The long idle and two computeScroll calls let the
			// scroller finish, after which the events read freeze, the page change and then
			// update.
			p.setCurrentItem(1, true);
			idle(1000);
			p.computeScroll();
			p.computeScroll();
			idle(0);
			assertEquals(Arrays.asList("freeze", "page1", "update"), events);

			VerticalPager2 loop = new VerticalPager2(act, v("{'name':'LoopPagerAdapter','value':[" + PAGE + "]}"));
			// The loop adapter reports Integer.MAX_VALUE pages, so a single page still gives a
			// view at position 1.
			assertEquals(Integer.MAX_VALUE, loop.getAdapter().getCount());
			act.setContentView(loop);
			idle(0);
			assertNotNull(loop.getViewByPosition(1));
		} finally {
			ConfigState.getInstance().setFrameListener(null);
		}
	}

	@Test
	public void actionStartsTheBoundIntent() throws Exception {
		RelativeLayout r = new RelativeLayout(act, v("{'name':'ok','value':'intent:#Intent;action=android.settings.SETTINGS;end'}"));
		// Neither a name with no bind nor a layout built without a configuration View starts
		// anything.
		r.onAction("absent");
		new RelativeLayout(act).onAction("ok");
		assertNull(shadowOf(act).getNextStartedActivity());
		// The bound intent: URI is parsed and started with the SETTINGS action.
		r.onAction("ok");
		assertEquals("android.settings.SETTINGS", shadowOf(act).getNextStartedActivity().getAction());
	}
}
