/*
 * Loads images through HtmlParser.fromHtml, using an HtmlTagHandler configured for img, and checks
 * the resulting ImgSpan. A PNG becomes a BitmapDrawable with the tag's dp size. A two-frame GIF
 * built by hand becomes an AnimationDrawable with per-frame durations, and its transparent pixels
 * carry over from the earlier frame. An img without a size gets no span, and a tall image raises
 * its line. load() builds the text, checks that the span covers only the replacement character,
 * then pumps the main looper until the span's drawable stops being a ColorDrawable.
 */
package cn.melsadex.android.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.Spanned;
import android.widget.TextView;

import cn.melsadex.android.net.imgcache.SharedImageFetcher;
import cn.melsadex.android.reflect.SysUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImgSpanTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void pngBecomesBitmapDrawableOfTheDpSize() throws Exception {
		Bitmap png = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		png.eraseColor(Color.RED);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		png.compress(Bitmap.CompressFormat.PNG, 100, out);
		// The tag's width and height, in dp, set the drawable bounds rather than the PNG's own 3x2
		// size.
		ImgSpan span = load(write("a.png", out.toByteArray()), " width=\"100\" height=\"50\"");
		BitmapDrawable d = (BitmapDrawable) span.getDrawable();
		// (2,1) is the bottom-right pixel of the 3x2 image, so the check confirms the whole bitmap
		// came through.
		assertEquals(Color.RED, d.getBitmap().getPixel(2, 1));
		assertEquals(new Rect(0, 0, SysUtils.dp2px(100), SysUtils.dp2px(50)), d.getBounds());
	}

	@Test
	public void twoFrameGifBecomesAnimationWithDelays() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// 2x2, global table red, green, blue, white; colour 3 transparent in both frames.
		out.write(new byte[] {'G', 'I', 'F', '8', '9', 'a', 2, 0, 2, 0, (byte) 0x81, 0, 0,
				-1, 0, 0, 0, -1, 0, 0, 0, -1, -1, -1, -1});
		// First frame with delay 20; the pixels go in row order, giving (0,0)=0, (1,0)=1, (0,1)=2
		// and (1,1)=0.
		frame(out, 20, 0, 1, 2, 0);
		// Second frame with delay 50; only (0,1) is opaque, with index 1, and the other three
		// pixels use the transparent index 3.
		frame(out, 50, 3, 3, 1, 3);
		out.write(0x3b);
		AnimationDrawable anim = (AnimationDrawable) load(write("a.gif", out.toByteArray()),
				" width=\"10\" height=\"10\"").getDrawable();
		assertEquals(2, anim.getNumberOfFrames());
		// GIF delays are in hundredths of a second, so 20 and 50 become 200 and 500 ms.
		assertEquals(200, anim.getDuration(0));
		assertEquals(500, anim.getDuration(1));
		assertEquals(Color.BLUE, pixel(anim, 0, 0, 1));
		// Transparent pixels keep what the first frame drew.
		assertEquals(Color.GREEN, pixel(anim, 1, 1, 0));
		// (0,1) is the one opaque pixel of the second frame, so its index-1 colour replaces the
		// blue drawn by the first frame.
		assertEquals(Color.GREEN, pixel(anim, 1, 0, 1));
		// (1,1) is transparent in the second frame, so the first frame's red remains.
		assertEquals(Color.RED, pixel(anim, 1, 1, 1));
	}

	@Test
	public void imgWithoutSizeSetsNoSpan() {
		// Without width and height the handler adds no ImgSpan at all.
		Spanned text = HtmlParser.fromHtml("<img src=\"file:///x.png\"/>",
				new HtmlTagHandler().img(new TextView(ctx), SharedImageFetcher.getSharedFetcher(ctx)));
		assertEquals(0, text.getSpans(0, text.length(), ImgSpan.class).length);
	}

	@Test
	public void tallImageRaisesItsLine() {
		Spanned text = HtmlParser.fromHtml("a<br/>b<img src=\"file:///x.png\" width=\"10\" height=\"100\"/>",
				new HtmlTagHandler().img(new TextView(ctx), SharedImageFetcher.getSharedFetcher(ctx)));
		StaticLayout layout = new StaticLayout(text, new TextPaint(), 1000, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
		// the image stands on the second line's baseline and reaches no higher than that line's top
		assertTrue(layout.getLineBaseline(1) - layout.getLineTop(1) >= SysUtils.dp2px(100));
	}

	private ImgSpan load(String uri, String size) throws Exception {
		Spanned text = HtmlParser.fromHtml("a<img src=\"" + uri + "\"" + size + "/>b",
				new HtmlTagHandler().img(new TextView(ctx), SharedImageFetcher.getSharedFetcher(ctx)));
		ImgSpan span = text.getSpans(0, text.length(), ImgSpan.class)[0];
		assertEquals("a\uFFFCb", text.toString());
		assertEquals(1, text.getSpanStart(span));
		// the span ends right after its image character: "b" stays outside
		assertEquals(2, text.getSpanEnd(span));
		// Polls up to 1000 times at 10 ms intervals, idling the main looper each time; if the
		// image never loads, the span still holds its ColorDrawable and the caller's cast fails.
		for (int i = 0; i < 1000 && span.getDrawable() instanceof ColorDrawable; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return span;
	}

	private String write(String name, byte[] data) throws Exception {
		File f = new File(ctx.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return "file://" + f.getPath();
	}

	private static int pixel(AnimationDrawable anim, int frame, int x, int y) {
		return ((BitmapDrawable) anim.getFrame(frame)).getBitmap().getPixel(x, y);
	}

	/**
	 * One full 2x2 image: codes of 3 bits, a clear (4) before each pixel keeps that width, end (5).
	 */
	private static void frame(ByteArrayOutputStream out, int delay, int... pixels) throws Exception {
		out.write(new byte[] {0x21, (byte) 0xf9, 4, 1, (byte) delay, 0, 3, 0,
				0x2c, 0, 0, 0, 0, 2, 0, 2, 0, 0, 2});
		// Each pixel takes 6 bits, low bits first: the 3-bit clear, then the 3-bit index. For
		// pixels 0,1,2,0 the first pair is 4 | 0<<3 = 4 and the second is 4 | 1<<3 = 12, and the
		// end code 5 starts at bit 24.
		long bits = 5L << 6 * pixels.length;
		for (int i = 0; i < pixels.length; i++) {
			bits |= (long) (4 | pixels[i] << 3) << 6 * i;
		}
		// Bytes needed for 6 bits per pixel plus the 3-bit end code, rounded up; 4 pixels give 27
		// bits, and (24 + 10) / 8 = 4 bytes.
		int len = (6 * pixels.length + 10) / 8;
		// The code data is written as one length-prefixed block, and the zero written after it
		// ends the block list.
		out.write(len);
		for (int i = 0; i < len; i++) {
			// Writes the packed bits one byte at a time, low byte first; write(int) keeps only the
			// low 8 bits.
			out.write((int) (bits >> 8 * i));
		}
		out.write(0);
	}
}
