/*
 * Decides at launch whether the game's resources still need downloading and forwards to the right
 * activity. It reads the app config. It routes to ExpansionDownloadActivity for the two known
 * download sources, or to MainCocosActivity when no download is needed. It then finishes itself so
 * only the chosen activity remains.
 */
package com.valletra.hoh3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.valletra.hoh3.config.ConfigProvider;

public class EntryPointActivity extends Activity {

	private static final String TAG = "EntryPointActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		
		// Get application config.
		ConfigProvider config = null;
		// Any config failure stops startup with a RuntimeException, so the code below can rely on
		// config being set.
		try {
			config = MainCocosActivity.getConfig(this);
		} catch (Exception ex) {
			Log.e(TAG, "Cannot get config: " + ex);
			throw new RuntimeException("Cannot get config", ex);
		}
		
		// Choose activity to start.
		boolean needDownloadGameResources = config.isGameResourcesDownloadable();
		Log.d(TAG, "Game resources are need to be downloaded: " + needDownloadGameResources);
		Intent activityLaunchIntent;
		if (needDownloadGameResources) {
			String downloadSourceName = config.getGameResourcesDownloadSource();
			Log.d(TAG, "Game resources download source: " + downloadSourceName);
			// A downloadable build must name a source; a missing one stops startup instead of
			// opening a download screen.
			if (downloadSourceName == null) {
				Log.e(TAG, "No game resources download source defined (config key 'gameResourcesDownloadSource')");
				throw new RuntimeException("No game resources download source defined (config key 'gameResourcesDownloadSource')");
			}
			else {
				// Both accepted sources open the same activity, which reads the same config value
				// again to choose its downloader.
				if (downloadSourceName.equals("google_play") || downloadSourceName.equals("alawar")) {
					activityLaunchIntent = new Intent(this, ExpansionDownloadActivity.class);
				}
				else {
					Log.e(TAG, "Unknown game resources download source defined (config key 'gameResourcesDownloadSource'): " + downloadSourceName);
					throw new RuntimeException("Unknown game resources download source defined (config key 'gameResourcesDownloadSource'): " + downloadSourceName);
				}
			}
		}
		else {
			activityLaunchIntent = new Intent(this, MainCocosActivity.class);
		}
		startActivity(activityLaunchIntent);
		// Finishing right after starting keeps this routing activity off the back stack.
		finish();
	}
	
	/**
	 * The remaining lifecycle overrides only log before delegating to Activity.
	 */
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		Log.d(TAG, "onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");
		super.onStop();
	}
	
}
