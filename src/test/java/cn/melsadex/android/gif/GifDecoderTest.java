/*
 * Encodes a 23x21 indexed image with the JDK's GIF writer and checks that GifDecoder.decode
 * returns one frame with a delay of 100, in which every pixel equals the palette colour of the
 * index written at that position.
 */
package cn.melsadex.android.gif;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifDecoderTest {

	@Test
	public void interlacedLzwImageDecodesToItsPixels() throws Exception {
		// The JDK's writer interlaces and compresses with growing code widths.
		byte[] r = {-1, 0, 0, -1, 0, 9, 50, 7};
		byte[] g = {0, -1, 0, -1, 0, 8, 60, 9};
		byte[] b = {0, 0, -1, -1, 0, 7, 70, 11};
		// An eight-entry palette with 3 bits per index, so the indices 0 to 7 produced by the
		// pattern below are all valid.
		IndexColorModel colors = new IndexColorModel(3, 8, r, g, b);
		BufferedImage image = new BufferedImage(23, 21, BufferedImage.TYPE_BYTE_INDEXED, colors);
		for (int y = 0; y < 21; y++) {
			for (int x = 0; x < 23; x++) {
				// The index varies along both axes so that rows placed in the wrong order would
				// show as wrong pixels; for example, x=5 and y=3 give (15 + 1) % 8 = 0.
				image.getRaster().setSample(x, y, 0, (x * y + x / 3) % 8);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "gif", out);
		List<GifDecoder.GifFrame> frames = GifDecoder.decode(out.toByteArray());
		assertEquals(1, frames.size());
		assertEquals(100, frames.get(0).delay);
		for (int y = 0; y < 21; y++) {
			for (int x = 0; x < 23; x++) {
				// Both sides are packed ARGB ints, because IndexColorModel.getRGB and
				// Bitmap.getPixel use the same layout.
				assertEquals(colors.getRGB((x * y + x / 3) % 8), frames.get(0).bitmap.getPixel(x, y));
			}
		}
	}
}
