/*
 * Checks BitmapUtils on a real 4×4 ARGB_8888 bitmap under native graphics: clearing
 * premultiplication, reading the allocation size and reconfiguring the bitmap in place.
 */
package com.ralletro.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {

	@Test
	public void actsOnARealBitmap() {
		Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		BitmapUtils.setPremultiplied(b, false);
		assertFalse(b.isPremultiplied());
		// 4 × 4 pixels × 4 bytes = 64.
		assertEquals(64, BitmapUtils.getAllocationByteCount(b));
		// RGB_565 at 2 × 3 needs 2 × 3 × 2 = 12 bytes, which fit in the 64 already allocated.
		BitmapUtils.reconfigure(b, 2, 3, Bitmap.Config.RGB_565);
		assertEquals(2, b.getWidth());
		assertEquals(3, b.getHeight());
		assertEquals(Bitmap.Config.RGB_565, b.getConfig());
		// The allocation stays as it was.
		assertEquals(64, BitmapUtils.getAllocationByteCount(b));
	}
}
