package com.valletra.hoh3.download;

/**
 * Overall total and progress in bytes, time remaining in milliseconds and current speed in bytes
 * per millisecond.
 */
public class DownloadProgress {
	private final long overallTotal;
	private final long overallProgress;
	private final long timeRemaining;
	private final float currentSpeed;

	public DownloadProgress(long overallTotal, long overallProgress, long timeRemaining, float currentSpeed) {
		this.overallTotal = overallTotal;
		this.overallProgress = overallProgress;
		this.timeRemaining = timeRemaining;
		this.currentSpeed = currentSpeed;
	}

	public long getOverallTotal() {
		return overallTotal;
	}

	public long getOverallProgress() {
		return overallProgress;
	}

	public long getTimeRemaining() {
		return timeRemaining;
	}

	public float getCurrentSpeed() {
		return currentSpeed;
	}
}
