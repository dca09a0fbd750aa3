package com.appsflyer;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AppsFlyer attribution service, not rebuilt here: it logs what it was asked.
 */
public class AppsFlyerLib {
	private static final String TAG = "AppsFlyerLib";

	public static void sendTracking(Context context, String appKey) {
		Log.i(TAG, "sendTracking " + appKey);
	}

	public static void sendTrackingWithEvent(Context context, String appKey, String eventName, String eventValue) {
		Log.i(TAG, "sendTrackingWithEvent " + appKey + " " + eventName + " " + eventValue);
	}
}
