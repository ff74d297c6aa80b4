package ipanel.join.ad.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageAdView2Test {
	/**
	 * Entries name their image by imageUrl or src, and png() writes the images beside ad.js in the
	 * temp root.
	 */
	private static final String PLAYLIST = "{\"id\":\"广告\",\"imgAds\":{\"imgEntrys\":"
			+ "[{\"imageUrl\":\"a.png\"},{\"src\":\"b.png\"}]}}";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final ImageAdView2 view = new ImageAdView2(ctx);
	private int loops = -1;
	private boolean failed;

	@Before
	public void listen() {
		view.setOnLoopCompleteListener(new ImageAdView2.OnLoopCompleteListener() {
			public void onLoopComplete(int loopCount) {
				loops = loopCount;
			}
		});
		view.setOnLoopFailListener(new ImageAdView2.OnLoopFailListener() {
			public void onLoopFail() {
				failed = true;
			}
		});
	}

	@Test
	public void playlistShowsImagesInTurnUntilTheLoopLimit() throws Exception {
		png("a.png", Color.RED);
		png("b.png", Color.BLUE);
		// With 1 passed, the complete listener is called after one cycle of both images.
		view.setAdUri(uri("var ad = " + PLAYLIST), 1, false);
		assertEquals("广告", view.getAdData().id);
		assertEquals(Color.RED, shownPixel(0));
		// Two images share the default 6 s cycle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(Color.BLUE, shownPixel(1));
		assertEquals(-1, loops);
		// At 6 s both images have had their 3 s each, so the first loop completes and reports 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, loops);
	}

	@Test
	public void brokenFileShowsDefaultAndFails() throws Exception {
		// A valid playlist loads first, so the broken one below replaces a working state.
		view.setAdUri(uri(PLAYLIST), 2, false);
		Drawable def = new ColorDrawable(Color.YELLOW);
		view.setDefaultDrawable(def);
		view.setAdUri(uri("{\"imgAds\":"), 2, false);
		assertTrue(failed);
		assertEquals(0, loops);
		assertSame(def, ((ImageView) view.getCurrentView()).getDrawable());
	}

	/**
	 * Polls up to 1000 times at 10 ms, about 10 s, until the wanted child shows a decoded bitmap,
	 * then reads its top-left pixel; png() fills each image with a single color.
	 */
	private int shownPixel(int child) throws Exception {
		for (int i = 0; i < 1000 && !(view.getDisplayedChild() == child
				&& ((ImageView) view.getCurrentView()).getDrawable() instanceof BitmapDrawable); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ((BitmapDrawable) ((ImageView) view.getCurrentView()).getDrawable()).getBitmap()
				.getPixel(0, 0);
	}

	private String uri(String json) throws Exception {
		File f = new File(tmp.getRoot(), "ad.js");
		FileOutputStream out = new FileOutputStream(f);
		// The file is written as GBK bytes, so the view must decode GBK for the Chinese id to
		// match.
		out.write(json.getBytes("GBK"));
		out.close();
		return "file://" + f.getPath();
	}

	private void png(String name, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(tmp.newFile(name));
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
