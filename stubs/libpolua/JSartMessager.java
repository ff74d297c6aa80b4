package libpolua;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for libpolua.JSartMessager, the box's Lua message host: not the real library.
 * It prints and records what the app posts (posted()), and hands the host's messages to the
 * bound callback: from a test's deliver(), or from the file that the system property
 * libpolua.script names (one JSON message a line). The script's first line is delivered on the
 * main Looper after bind (the host announcing itself); the rest follow, in order, once the app
 * has posted to the host, as a host answers when it is spoken to.
 */
public class JSartMessager {

	public interface Callback {
		void onMessage(String s);
		void onClosed();
	}

	private static final List<String> posted = new ArrayList<String>();
	private static JSartMessager bound = null;

	private String name;
	private Callback cb;
	private boolean ready = false;
	private List<String> script = new ArrayList<String>();
	private Handler handler = new Handler(Looper.getMainLooper());

	private JSartMessager(String name, Callback cb) {
		this.name = name;
		this.cb = cb;
	}

	/** Replaces any earlier bound instance. */
	public static JSartMessager bind(String name, Callback cb) {
		bound = new JSartMessager(name, cb);
		String file = System.getProperty("libpolua.script");
		if (file != null) {
			try {
				BufferedReader r = new BufferedReader(new FileReader(file));
				for (String line; (line = r.readLine()) != null;) {
					if (line.trim().length() > 0) {
						bound.script.add(line);
					}
				}
				r.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			bound.answer(1);
		}
		return bound;
	}

	/** Posts the next count script lines (all for -1) to the main Looper. */
	private void answer(int count) {
		while (!script.isEmpty() && count-- != 0) {
			final String msg = script.remove(0);
			handler.post(new Runnable() {
				@Override
				public void run() {
					deliver(msg);
				}
			});
		}
	}

	/** True once the host has said {"connect":true}. */
	public boolean isReady() {
		return ready;
	}

	public void post(String msg) {
		System.out.println("libpolua[" + name + "] <- " + msg);
		posted.add(msg);
		answer(-1);
	}

	public void postDelay(final String msg, int delay) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				post(msg);
			}
		}, delay);
	}

	/** The host takes each post at once, so nothing is queued ahead of this one. */
	public void postFrontOfQueue(String msg) {
		post(msg);
	}

	public void close() {
		if (bound == this) {
			bound = null;
		}
		cb.onClosed();
	}

	/** What the app posted, in order (a live list). */
	public static List<String> posted() {
		return posted;
	}

	/** Hands one host message to the bound callback, on the calling thread. */
	public static void deliver(String msg) {
		JSartMessager m = bound;
		if (m != null) {
			System.out.println("libpolua[" + m.name + "] -> " + msg);
			if ("{\"connect\":true}".equals(msg)) {
				m.ready = true;
			}
			m.cb.onMessage(msg);
		}
	}
}
