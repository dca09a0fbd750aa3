package com.alawar.moregames.api;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Alawar's more-games module, a promotion service not rebuilt here: it logs what it
 * was asked. With no promotion server it knows of no new games or news.
 */
public class NewContnentHelper {
	private static final String TAG = "NewContnentHelper";

	public NewContnentHelper(Activity activity) {
	}

	public void getModuleUpdates(MoreGamesAction action) {
		Log.i(TAG, "getModuleUpdates");
		action.processNewData(0, 0);
	}

	public void startMoreGamesModule(LaunchEnum launch) {
		Log.i(TAG, "startMoreGamesModule " + launch);
	}

	public void stopServiceConnection() {
		Log.i(TAG, "stopServiceConnection");
	}
}
