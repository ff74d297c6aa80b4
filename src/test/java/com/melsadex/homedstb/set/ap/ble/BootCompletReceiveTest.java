/*
 * Checks that the manifest registers BootCompletReceive for BOOT_COMPLETED and that a sent boot
 * broadcast reaches its onReceive, which the test sees through the log.
 */
package com.melsadex.homedstb.set.ap.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BootCompletReceiveTest {

	@Test
	public void bootCompletedReachesTheReceiverThroughTheManifest() {
		Application app = RuntimeEnvironment.getApplication();
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		assertTrue(shadowOf(app).getReceiversForIntent(boot).get(0) instanceof BootCompletReceive);

		app.sendBroadcast(boot);
		// Broadcasts are delivered on the main looper, so it must be idled before the log is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Index 1 is the second entry under the receiver's tag.
		assertEquals("onReceive=" + Intent.ACTION_BOOT_COMPLETED,
				ShadowLog.getLogsForTag("Setting_BootCompletReceive").get(1).msg);
	}
}
