/*
 * Keeps local copies of a fixed list of URLs in one folder, each under a name built from the URL's
 * hash code. sync runs a download pass on a single background thread and drops the request while a
 * pass is still running. A pass waits for a network connection, downloads each URL to a temp file,
 * and replaces the stored file only when the content differs. Results per URL are posted to the
 * main thread, where the update and failure listeners run; stopSync shuts the pool down and drops
 * pending messages.
 */
package cn.melsadex.android.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import cn.melsadex.android.reflect.SysUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

/**
 * support download large file on each sync using temp file
 * 
 */
public class FileSync {
	static final String TAG = FileSync.class.getSimpleName();
	protected String[] urls;
	protected long lastSyncTime;
	protected File folder;
	protected OnFileUpdateListener listener;
	protected OnFileFailedListener onFileFailedListener;
	
	static final int FILE_UPDATE_MSG = 1;
	static final int FILE_FAILED_MSG = -1;

	protected long networkConnectionWaitDelay = 0;
	protected Integer networkType = null;
	protected Future<?> lastTask;
	protected ScheduledExecutorService mPool;
	/**
	 * Delivers listener callbacks on the main thread; msg.obj carries the URL.
	 */
	Handler uiHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FILE_UPDATE_MSG:
				if (listener != null)
					listener.onFileUpdate((String) msg.obj);
				break;
			case FILE_FAILED_MSG:
				if (onFileFailedListener != null)
					onFileFailedListener.onFileFailed((String) msg.obj);
				break;
			}
		}
	};
	private Runnable syncTask = new Runnable() {
		public void run() {
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			Log.d(TAG, "wait for network connection");
			// If the wait reports no connection, the whole pass is skipped, no listener is called
			// and lastSyncTime is unchanged.
			boolean connected = HttpUtils.syncWaitForNetworkConnect(SysUtils.currentApplication(), networkType, networkConnectionWaitDelay);
			Log.d(TAG, "wait for network connection connected = " + connected);
			if (connected) {
				boolean hasSuccess = false;
				for (String url : urls) {
					File temp = null;
					try {
						File dest = new File(folder, toFileName(url));
						// Created in the target folder, so the rename below moves it within that
						// folder.
						temp = File.createTempFile("temp_", "", folder);
						downloadContent(url, temp);
						// An unchanged file is neither replaced nor reported to the update
						// listener, yet it still counts as a success.
						if (isSame(temp, dest)) {
							Log.d(TAG, "file not changed for: " + url);
							hasSuccess = true;
							continue;
						}
						// The old file is deleted first; if the rename then fails, the IOException
						// reports a failure and that URL has no stored file until a later pass.
						dest.delete();
						boolean result = temp.renameTo(dest);
						if (!result) {
							throw new IOException("faild to rename to: " + dest.getAbsolutePath());
						}
						Log.d(TAG, "file updated for: " + url);
						hasSuccess = true;
						uiHandler.obtainMessage(FILE_UPDATE_MSG, url).sendToTarget();
					} catch (Exception e) {
						Log.w(TAG, "error in download url: " + url, e);
						uiHandler.obtainMessage(FILE_FAILED_MSG, url).sendToTarget();
					} finally {// delete temp
						// Also runs after a successful rename, when temp no longer exists, so the
						// delete then does nothing.
						if (temp != null) {
							temp.delete();
						}
					}
				}
				// elapsedRealtime counts from boot, and the time advances only when at least one
				// URL succeeded.
				if (hasSuccess) {
					lastSyncTime = SystemClock.elapsedRealtime();
				}
				Log.d(TAG, "sync complete");
			}
		}
	};

	/**
	 * @param savingFolder folder the downloaded files are kept in
	 * @param urls urls to sync
	 */
	public FileSync(File savingFolder, String...urls) {
		this.urls = urls;
		folder = savingFolder;
	}
	
	public void setListener(OnFileUpdateListener listener) {
		this.listener = listener;
	}

	public void setOnFileFailedListener(
			OnFileFailedListener onFileFailedListener) {
		this.onFileFailedListener = onFileFailedListener;
	}

	/**
	 * download url to temp file
	 * @param url
	 * @param temp
	 * @throws IOException
	 */
	public void downloadContent(String url, File temp) throws IOException {
		if (url.startsWith("file://")) {
			IOUtils.fileCopy(new File(url.substring("file://".length())), temp, true);
		} else {
			HttpURLConnection con = HttpUtils.connect(url);
			try {
				int respCode = con.getResponseCode();
				// Any status outside 2xx, such as 304 or 404, counts as a failed download.
				if (respCode < 200 || respCode >= 300) {
					throw new IOException("invalid response code = " + respCode);
				}
				IOUtils.streamCopy(con.getInputStream(), 
						new FileOutputStream(temp), true);
			} finally {
				con.disconnect();
			}
		}
	}
	
	public long getLastSyncTime() {
		return lastSyncTime;
	}

	/**
	 * @param temp {@code temp} is newly downloaded file 
	 * @param dest {@code dest} is old file
	 * @return {@code true} is new file are same as old file
	 * @throws IOException
	 */
	protected boolean isSame(File temp, File dest) throws IOException {
		return IOUtils.contentEquals(temp, dest);
	}

	public File getFile(String url) {
		return new File(folder, toFileName(url));
	}
	
	public File getFile(int urlOffset) {
		return getFile(urls[urlOffset]);
	}
	
	public synchronized void sync() {
		if (mPool == null) {
			mPool = Executors.newSingleThreadScheduledExecutor();
		}
		// At most one pass runs or waits at a time; a call during a pass is dropped, not queued.
		if (lastTask == null || lastTask.isDone()) {
			lastTask = mPool.submit(syncTask);
		} else {
			Log.d(TAG, "sync in progress, ignore duplicate sync");
		}
	}
	
	public void syncSync() throws InterruptedException, ExecutionException {
		sync();
		// Blocks until the current pass ends; if one was already running, this waits for it rather
		// than starting a new pass.
		lastTask.get();
	}
	
	public synchronized void stopSync() {
		if (mPool != null) {
			uiHandler.removeCallbacksAndMessages(null);
			// shutdownNow interrupts the running pass. mPool is cleared so the next sync builds a
			// new executor.
			mPool.shutdownNow();
			mPool = null;
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		stopSync();
		super.finalize();
	}
	
	private String toFileName(final String url) {
		// Name is "u" plus the hash code, so a negative hash gives a name such as "u-1234".
		return "u" + url.hashCode();
	}

	public interface OnFileUpdateListener {
		void onFileUpdate(String url);
	}
	
	public interface OnFileFailedListener {
		void onFileFailed(String url);
	}
}
