package com.google.android.vending.expansion.downloader;

/**
 * Stand-in for the APK expansion downloader library: progress in bytes, time remaining in
 * milliseconds and speed in bytes per millisecond.
 */
public class DownloadProgressInfo {
	public long mOverallTotal;
	public long mOverallProgress;
	public long mTimeRemaining;
	public float mCurrentSpeed;
}
