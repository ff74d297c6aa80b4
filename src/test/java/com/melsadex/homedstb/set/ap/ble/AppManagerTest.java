/*
 * Checks that AppManager's three start methods each launch a named component, and that the
 * home-app start falls back to an implicit HOME intent when its component cannot be started.
 * Robolectric records started intents in order, and next() takes them one at a time and checks
 * their flags.
 */
package com.melsadex.homedstb.set.ap.ble;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

/** AppManager starts the components it names; the home app falls back to HOME. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication s = shadowOf(app);

	/**
	 * Takes the oldest recorded start and requires its flags to be exactly FLAG_ACTIVITY_NEW_TASK,
	 * so an extra flag fails as well; with nothing recorded the result is null and getFlags
	 * throws.
	 */
	private Intent next() {
		Intent i = s.getNextStartedActivity();
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, i.getFlags());
		return i;
	}

	@Test
	public void startsNamedComponentsOrHome() {
		AppManager.startHomed(app);
		assertEquals("com.melsadex.join.homed.stb/.HostActivity", next().getComponent().flattenToShortString());
		AppManager.startSettingApp(app);
		assertEquals("com.melsadex.homedstb.set/.IndexActivity2", next().getComponent().flattenToShortString());
		AppManager.startHomeApp(app);
		assertEquals("com.tianci.movieplatform/com.coocaa.homepage.vast.HomePageActivity",
				next().getComponent().flattenToShortString());

		// Only a HOME activity is installed: the home page start fails and HOME is started instead.
		s.checkActivities(true);
		// With checkActivities on, Robolectric throws for an intent that no installed activity
		// resolves, so the named home page fails and only this launcher can take the fallback.
		ComponentName home = new ComponentName("com.example.launcher", "com.example.launcher.Home");
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.addActivityIfNotPresent(home);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_HOME);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(home, f);
		AppManager.startHomeApp(app);
		Intent i = next();
		assertNull(i.getComponent());
		assertEquals(Intent.ACTION_MAIN, i.getAction());
		assertTrue(i.hasCategory(Intent.CATEGORY_HOME));
		// The failed explicit start left no record, so the fallback is the only start.
		assertNull(s.getNextStartedActivity());
	}
}
