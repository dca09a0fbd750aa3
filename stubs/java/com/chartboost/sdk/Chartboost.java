package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Chartboost ad service, not rebuilt here: it logs what it was asked, and an
 * interstitial it showed stays open until Back closes it.
 */
public class Chartboost {
	private static final String TAG = "Chartboost";
	private static Chartboost sChartboost;

	private boolean interstitialOpen;

	public static synchronized Chartboost sharedChartboost() {
		if (sChartboost == null) {
			sChartboost = new Chartboost();
		}
		return sChartboost;
	}

	public void onCreate(Activity activity, String appId, String appSignature, Object delegate) {
		Log.i(TAG, "onCreate " + appId);
	}

	public void setImpressionsUseActivities(boolean impressionsUseActivities) {
		Log.i(TAG, "setImpressionsUseActivities " + impressionsUseActivities);
	}

	public void startSession() {
		Log.i(TAG, "startSession");
	}

	public void onStart(Activity activity) {
		Log.i(TAG, "onStart");
	}

	public void onStop(Activity activity) {
		Log.i(TAG, "onStop");
	}

	public void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy");
		interstitialOpen = false;
	}

	/**
	 * Returns true when it closed an interstitial it showed.
	 */
	public boolean onBackPressed() {
		boolean wasOpen = interstitialOpen;
		interstitialOpen = false;
		return wasOpen;
	}

	public void cacheInterstitial() {
		cacheInterstitial("Default");
	}

	public void cacheInterstitial(String location) {
		Log.i(TAG, "cacheInterstitial " + location);
	}

	public void showInterstitial() {
		showInterstitial("Default");
	}

	public void showInterstitial(String location) {
		Log.i(TAG, "showInterstitial " + location);
		interstitialOpen = true;
	}
}
