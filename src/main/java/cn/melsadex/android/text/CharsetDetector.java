/*
 * Guesses the text encoding of a file or stream by feeding its bytes to the Mozilla chardet
 * nsDetector. Both file helpers wrap the file in a buffered stream and pass it to detectEncoding,
 * which always closes the stream. Pure ASCII input yields "ASCII". Otherwise the charset the
 * detector notifies wins, falling back to the first probable charset unless it is "nomatch", and
 * null when neither applies.
 */
package cn.melsadex.android.text;

import android.util.Log;

import cn.melsadex.android.util.IOUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;

public class CharsetDetector {
	static final String TAG = CharsetDetector.class.getSimpleName();
	
	public static String detectFileEncoding(File f) throws FileNotFoundException, IOException{
		return detectEncoding(new BufferedInputStream(
				new FileInputStream(f)), new nsDetector());
	}
	
	public static String detectFileEncoding(File f, int language) throws FileNotFoundException, IOException{
		return detectEncoding(new BufferedInputStream(
				new FileInputStream(f)), new nsDetector(language));
	}
	
	/**
	 * Reads 1024-byte chunks. ASCII checking stops at the first chunk with a non-ASCII byte, and
	 * from that chunk on, data goes to DoIt until it reports done. Later chunks are still read but
	 * not examined.
	 */
	public static String detectEncoding(InputStream in, nsDetector det) throws IOException{
		try {
			DetectResult result = new DetectResult();
			final byte[] buf = new byte[1024];
			boolean done = false;
			boolean ascii = true;
			// The observer writes into a holder object because the anonymous class can only
			// capture effectively final locals.
			det.Init(new nsICharsetDetectionObserver() {
				public void Notify(String charset) {
					Log.d(TAG, "notify charset = " + charset);
					result.encoding = charset;
				}
			});
			int len;
			while ((len = in.read(buf, 0, buf.length)) != -1) { 
				// Check if the stream is only ascii.
				if (ascii)
					ascii = det.isAscii(buf, len);
				// DoIt if non-ascii and not done yet.
				if (!ascii && !done)
					done = det.DoIt(buf, len, false);
			}
			det.DataEnd();
			// An all-ASCII stream overrides any charset the observer reported, which also skips
			// the probable-charset fallback.
			if (ascii) {
				result.encoding = "ASCII";
			}
			if (result.encoding == null) {
				String prob[] = det.getProbableCharsets();
				Log.d(TAG, "all probableCharsets = " + prob);
				if (prob.length > 0) {
					if (prob.length > 0 && !"nomatch".equals(prob[0])) {
						result.encoding = prob[0];
					}
				}
			}
			return result.encoding;
		} finally {
			IOUtils.closeSilently(in);
		}
	}
	
	private static class DetectResult {
		String encoding;
	}
}
