package cn.melsadex.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileSyncTest {
	List<String> updated = new ArrayList<>();
	List<String> failed = new ArrayList<>();

	long sync(FileSync fs) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		fs.syncSync();
		shadowOf(Looper.getMainLooper()).idle();
		return fs.getLastSyncTime();
	}

	@Test
	public void syncsFileUrls() throws Exception {
		File dir = Files.createTempDirectory("fs").toFile();
		File src = new File(dir, "src");
		Files.write(src.toPath(), "v1".getBytes());
		String ok = "file://" + src.getPath();
		String missing = "file://" + dir + "/none";
		FileSync fs = new FileSync(dir, ok, missing);
		// Updated and failed URLs are collected in order, so the calls made by each run can be
		// counted.
		fs.setListener(updated::add);
		fs.setOnFileFailedListener(failed::add);

		long t1 = sync(fs);
		assertEquals(Arrays.asList(ok), updated);
		assertEquals(Arrays.asList(missing), failed);
		assertEquals("v1", new String(Files.readAllBytes(fs.getFile(0).toPath())));
		assertTrue(t1 > 0);
		// unchanged: no update, but a success
		long t2 = sync(fs);
		assertEquals(1, updated.size());
		// This sync succeeded without any change, so the time moves forward even though no update
		// is reported.
		assertTrue(t2 > t1);
		// all fail: the time stays
		src.delete();
		assertEquals(t2, sync(fs));
		// The missing URL failed in each of the first two runs, and this run fails both URLs,
		// giving four failures in total.
		assertEquals(4, failed.size());
		// The last good copy stays on disk after its source is deleted; getFile accepts either the
		// index or the URL.
		assertEquals("v1", new String(Files.readAllBytes(fs.getFile(ok).toPath())));
		fs.stopSync();
	}
}
