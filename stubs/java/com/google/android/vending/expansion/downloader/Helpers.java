/*
 * Builds OBB names, paths and download texts with plain string formatting.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * Stand-in for the APK expansion downloader library's helpers: expansion file names and where
 * they live (the app's OBB folder), the text for each download state, and the speed, time and
 * progress texts.
 */
public class Helpers {

	private static final int[] STATE_STRINGS = {
			R.string.state_unknown,
			R.string.state_idle,
			R.string.state_fetching_url,
			R.string.state_connecting,
			R.string.state_downloading,
			R.string.state_completed,
			R.string.state_paused_by_request,
			R.string.state_paused_wifi_disabled_need_cellular_permission,
			R.string.state_paused_need_cellular_permission,
			R.string.state_paused_roaming,
			R.string.state_paused_sdcard_unavailable,
			R.string.state_failed_unlicensed,
			R.string.state_failed_fetching_url,
			R.string.state_failed_canceled,
			R.string.state_failed,
	};

	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	public static String generateFileSavePath(Context c, String fileName) {
		return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + c.getPackageName() + "/" + fileName).getPath();
	}

	public static String getFileResourcePath(Context c, String fileName) {
		return generateFileSavePath(c, fileName);
	}

	public static boolean doesFileExist(Context c, String fileName) {
		return new File(generateFileSavePath(c, fileName)).exists();
	}

	public static int getDownloaderStringResourceIDFromState(int state) {
		return state > 0 && state < STATE_STRINGS.length ? STATE_STRINGS[state] : STATE_STRINGS[0];
	}

	/**
	 * Bytes per millisecond as kilobytes per second.
	 */
	public static String getSpeedString(float bytesPerMillisecond) {
		return String.format(Locale.US, "%.2f", bytesPerMillisecond * 1000 / 1024);
	}

	/**
	 * The result is always hours:minutes with seconds dropped, so 3,725,000 ms gives 1:02; the
	 * library shows minutes:seconds under an hour.
	 */
	public static String getTimeRemaining(long durationInMilliseconds) {
		long minutes = durationInMilliseconds / 60000;
		return String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60);
	}

	public static String getDownloadProgressString(long overallProgress, long overallTotal) {
		return String.format(Locale.US, "%.2fMB / %.2fMB", overallProgress / 1048576f, overallTotal / 1048576f);
	}
}
