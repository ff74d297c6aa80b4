/*
 * Keeps the text and side length given at construction. encodeAsBitmap asks ZXing's
 * MultiFormatWriter for a UTF-8 QR BitMatrix of that size, then copies it into a new ARGB_8888
 * bitmap. It throws WriterException when ZXing cannot encode the text.
 */
package com.melsadex.join.zxing.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Encodes a text as a square QR code bitmap of the given size, black on white, UTF-8.
 */
public class QRCodeEncoder {

	private String contents;
	private int dimension;

	public QRCodeEncoder(String contents, int dimension) {
		this.contents = contents;
		this.dimension = dimension;
	}

	public Bitmap encodeAsBitmap() throws WriterException {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix result = new MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE, dimension, dimension, hints);
		// The size is read back from the matrix and not taken from dimension, because ZXing can
		// return a larger matrix when the code needs more room.
		int width = result.getWidth();
		int height = result.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Row-major order, matching the stride of width passed to setPixels: with width 3,
				// module (2,1) lands at index 5.
				pixels[y * width + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
