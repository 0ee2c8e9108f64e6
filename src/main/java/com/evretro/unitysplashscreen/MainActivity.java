/*
 * Starts GameActivity as soon as it is created and keeps a static reference to itself, so that
 * closeSplashScreen can later finish it without a transition animation.
 */
package com.evretro.unitysplashscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MainActivity extends Activity {
	private static MainActivity instance = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MainActivity.instance = this;
		Intent intent = new Intent(this, GameActivity.class);
		// REORDER_TO_FRONT brings an existing GameActivity forward rather than stacking another
		// copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	public void silentFinish() {
		finish();
		overridePendingTransition(0, 0);
	}
	
	public static void closeSplashScreen() {
		if (instance != null) {
			instance.silentFinish();
			instance = null;
		}
	}
}
