package com.melsadex.vgate.manager;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The start run, not a test of the suite: runs MainActivity (under SettingApp, as the manifest declares) on a
 * TV-sized screen, prints each text view's id and text, and writes the screen to target/screen.png. The host
 * messages come from the file that -Dlibpolua.script names. The activity is never paused: onPause exits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// A TV has no touch screen: out of touch mode the focused panel gets the selector frame.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		View root = activity.getWindow().getDecorView();
		StringBuilder out = new StringBuilder();
		printTexts(root, out);
		System.out.print(out);
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		File png = new File("target/screen.png");
		try (FileOutputStream os = new FileOutputStream(png)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("screen written to " + png.getAbsolutePath());
	}

	private static void printTexts(View v, StringBuilder out) {
		if (v instanceof TextView && v.getId() != View.NO_ID && v.isShown()) {
			out.append(v.getResources().getResourceEntryName(v.getId())).append(" -> ")
					.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				printTexts(g.getChildAt(i), out);
			}
		}
	}
}
