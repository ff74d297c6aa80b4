/*
 * Writes a Chinese sentence encoded as UTF-8, the same sentence encoded as GBK, and a pure ASCII
 * string to temporary files, then checks the name that CharsetDetector.detectFileEncoding reports
 * for each file.
 */
package cn.melsadex.android.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CharsetDetectorTest {
	static final String TEXT = "网络设置：有线网络已连接，无线网络未连接。请检查路由器和机顶盒的连接状态。";

	static String detect(String text, String charset) throws Exception {
		File f = File.createTempFile("cdt", ".txt");
		Files.write(f.toPath(), text.getBytes(charset));
		return CharsetDetector.detectFileEncoding(f);
	}

	@Test
	public void tellsCharsetsApart() throws Exception {
		assertEquals("UTF-8", detect(TEXT, "UTF-8"));
		// Only the GB prefix is asserted, so any charset name that starts with GB passes.
		assertTrue(detect(TEXT, "GBK").startsWith("GB"));
		// Pure ASCII bytes are also valid UTF-8, yet the expected answer here is ASCII.
		assertEquals("ASCII", detect("plain ascii text", "UTF-8"));
	}
}
