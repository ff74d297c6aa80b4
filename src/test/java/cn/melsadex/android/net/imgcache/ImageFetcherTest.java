/*
 * Drives ImageFetcher.loadImage into one ImageView and checks several behaviours: how a processor
 * is chosen by URI scheme, how density is applied, how memory-cached loads differ from uncached
 * ones, when replaced bitmaps are recycled, and that the loading bitmap is shown around a failed
 * load. Most checks go through load(), which sets a listener, starts the load and pumps the main
 * looper until a status arrives. shown() then reads the bitmap the view currently holds. The
 * fetcher and view are fields, so successive loads within one test replace each other's images in
 * the same view.
 */
package cn.melsadex.android.net.imgcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFetcherTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * JUnit creates a new instance for each test method, so each test starts with its own fetcher
	 * and view.
	 */
	private final ImageFetcher fetcher = new ImageFetcher(ctx);
	private final ImageView view = new ImageView(ctx);

	@Test
	public void processorChosenBySchemeAndDensityApplied() throws Exception {
		final Bitmap[] made = new Bitmap[1];
		final String[] asked = new String[1];
		// Any URI with the video-image scheme is passed to this processor, which records the URI
		// and returns a new blue bitmap.
		fetcher.addImageProcessor("video-image", new IImageProcessor() {
			public Bitmap processBitmap(String uri, ImageFetchTask task) {
				asked[0] = uri;
				return made[0] = bitmap(Color.BLUE);
			}
		});
		// With a delta of 2, the shown bitmap's density becomes the default density divided by 2,
		// as checked below.
		SharedImageFetcher.sDensityDelta = 2f;
		int density = bitmap(Color.BLUE).getDensity();
		// On success the listener reports 0; the missing-file case below reports a non-zero
		// status.
		assertEquals(0, load(task("video-image://?curl=x", ImageFetchTask.CachePolicy.NO_CACHE)));
		assertEquals("video-image://?curl=x", asked[0]);
		assertSame(made[0], shown());
		assertEquals(density / 2, shown().getDensity());
		BaseImageFetchTask task = task("video-image://?curl=y", ImageFetchTask.CachePolicy.NO_CACHE);
		// A density set on the task takes precedence over the delta-based value, so the bitmap is
		// shown at 120.
		task.setBitmapDensity(120);
		load(task);
		assertEquals(120, shown().getDensity());
	}

	@Test
	public void cachePolicyAndRecycling() throws Exception {
		String url = write(Color.RED);
		assertEquals(0, load(task(url, ImageFetchTask.CachePolicy.MEMORY_CACHE)));
		Bitmap red = shown();
		// The same file is overwritten with blue, but a MEMORY_CACHE load of the same URL must
		// still return the red bitmap it already holds.
		write(Color.BLUE);
		load(task(url, ImageFetchTask.CachePolicy.MEMORY_CACHE));
		assertSame(red, shown());
		// NO_CACHE rereads the file, so the blue content appears.
		load(task(url, ImageFetchTask.CachePolicy.NO_CACHE));
		Bitmap blue = shown();
		assertEquals(Color.BLUE, blue.getPixel(0, 0));
		// No longer shown: the cached image stays, the uncached one is recycled.
		load(task(url, ImageFetchTask.CachePolicy.NO_CACHE));
		assertFalse(red.isRecycled());
		assertTrue(blue.isRecycled());
	}

	@Test
	public void loadingBitmapFirstThenFailure() throws Exception {
		// The file does not exist, so the load fails; the loading bitmap set on the task is shown
		// before and after the failure.
		BaseImageFetchTask task = task("file:///no/such.png", ImageFetchTask.CachePolicy.MEMORY_CACHE);
		Bitmap loading = bitmap(Color.GREEN);
		task.setLoadingBitmap(loading);
		// This call sets no listener and pumps no looper, so what the view shows is whatever
		// loadImage set synchronously.
		fetcher.loadImage(task, view);
		assertSame(loading, shown());
		assertNotEquals(0, load(task));
		assertSame(loading, shown());
	}

	private BaseImageFetchTask task(String url, ImageFetchTask.CachePolicy policy) {
		BaseImageFetchTask task = fetcher.getBaseTask(url);
		task.setTaskCachePolicy(policy);
		return task;
	}

	private int load(BaseImageFetchTask task) throws Exception {
		// MIN_VALUE marks that no status has arrived yet, which keeps it distinct from the 0
		// success status.
		final int[] status = {Integer.MIN_VALUE};
		task.setListener(new ImageFetchListener() {
			public void OnComplete(int s) {
				status[0] = s;
			}
		});
		fetcher.loadImage(task, view);
		// Polls up to 1000 times at 10 ms intervals (about 10 s), running queued main-looper tasks
		// each time so the result can be delivered; a load that never completes returns MIN_VALUE.
		for (int i = 0; i < 1000 && status[0] == Integer.MIN_VALUE; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return status[0];
	}

	private Bitmap shown() {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	private static Bitmap bitmap(int color) {
		Bitmap b = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	private String write(int color) throws Exception {
		// The file name never changes, so each write replaces the previous image behind the same
		// URL.
		File f = new File(ctx.getCacheDir(), "i.png");
		FileOutputStream out = new FileOutputStream(f);
		bitmap(color).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return "file://" + f.getPath();
	}
}
