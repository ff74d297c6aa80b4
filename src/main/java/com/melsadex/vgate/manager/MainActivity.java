/*
 * Before the parent activity's creation, looks up a class by name and calls its static
 * hookAssetManager with this activity, then logs both asset managers.
 */
package com.melsadex.vgate.manager;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.melsadex.homedstb.set.IndexActivity;

import java.lang.reflect.Method;

public class MainActivity extends IndexActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("MainActivity", "onCreate hookAssetManager...");
		// Any reflection failure is only printed, so startup continues.
		try {
		Class<?> cls = Class.forName("com.melsadex.hook.utils.assets.AssetHook");
		Method m = cls.getMethod("hookAssetManager", Context.class);
		m.invoke(null, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("MainActivity", "getAssets="+getAssets());
		Log.i("MainActivity", "getApplicationContext.getAssets="+getApplicationContext().getAssets());	
		super.onCreate(savedInstanceState);
	}
	
}
