package cn.melsadex.android.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

	public static void closeSilently(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies src to dest; returns false without copying when dest exists and overwrite is false.
	 */
	public static boolean fileCopy(File src, File dest, boolean overwrite) throws IOException {
		if (dest.exists() && !overwrite) {
			return false;
		}
		streamCopy(new FileInputStream(src), new FileOutputStream(dest), true);
		return true;
	}

	/**
	 * Copies until the end of in; closes neither stream.
	 */
	public static void streamCopy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		out.flush();
	}

	/**
	 * With close true both streams are closed afterwards, also when copying fails.
	 */
	public static void streamCopy(InputStream in, OutputStream out, boolean close) throws IOException {
		try {
			streamCopy(in, out);
		} finally {
			if (close) {
				closeSilently(in);
				closeSilently(out);
			}
		}
	}

	/**
	 * True when both files exist and hold the same bytes.
	 */
	public static boolean contentEquals(File f1, File f2) throws IOException {
		if (!f1.exists() || !f2.exists() || f1.length() != f2.length()) {
			return false;
		}
		InputStream in1 = new BufferedInputStream(new FileInputStream(f1));
		InputStream in2 = new BufferedInputStream(new FileInputStream(f2));
		try {
			int b;
			do {
				b = in1.read();
				if (b != in2.read()) {
					return false;
				}
			} while (b != -1);
			return true;
		} finally {
			closeSilently(in1);
			closeSilently(in2);
		}
	}

	/**
	 * Reads the stream to its end and closes it.
	 */
	public static byte[] IS2ByteArray(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		streamCopy(is, baos, true);
		return baos.toByteArray();
	}
}
