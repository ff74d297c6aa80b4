/*
 * Starts MainActivity on a 960×540 dp landscape xhdpi screen and checks that it runs under
 * SettingApp as the top app and that the app configuration and SharedImageFetcher's density factor
 * were rescaled. It also checks that the version text and QR image are set, decoding the QR bitmap
 * with ZXing and comparing it with the expected link.
 */
package com.melsadex.vgate.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsadex.android.net.imgcache.SharedImageFetcher;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.melsadex.homedstb.set.SettingApp;
import com.melsadex.vgate.ui.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class MainActivityTest {

	@Test
	public void startsUnderSettingAppWithQrCodeAndVersion() throws Exception {
		// The proxy singleton is cleared through reflection so that the activity binds a fresh
		// proxy.
		Field bound = Class.forName("com.melsadex.homedstb.set.ap.ble.ApSettingEvent$JSartMessagerProxy").getDeclaredField("instance");
		bound.setAccessible(true);
		bound.set(null, null);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertTrue(a.getApplication() instanceof SettingApp);
		assertTrue(SettingApp.isOnTop());
		// 1080 px on the short side is faked as 720 dp: density 2 becomes 1.5.
		assertEquals(720, a.getApplication().getResources().getConfiguration().smallestScreenWidthDp);
		// 2 / 1.5 is about 1.333, checked to within 0.01.
		assertEquals(2f / 1.5f, SharedImageFetcher.sDensityDelta, 0.01f);

		assertEquals("V1.0.0", ((TextView) a.findViewById(R.id.top_net_info_txt)).getText().toString());
		Bitmap qr = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.scan_img)).getDrawable()).getBitmap();
		// The ARGB pixels feed RGBLuminanceSource and HybridBinarizer; decode throws if it finds
		// no QR code, which fails the test.
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		RGBLuminanceSource src = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px);
		assertEquals("https://mp.weixin.qq.com/s/II4L1GP4DwKUBSBvRKuiEw",
				new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(src))).getText());
	}
}
