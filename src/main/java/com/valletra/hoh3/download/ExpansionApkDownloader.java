package com.valletra.hoh3.download;

/**
 * Downloads the expansion file and reports its states (IDownloaderClient's) and progress.
 */
public interface ExpansionApkDownloader {

	void initialize();

	boolean isDownloadSpeedReportingSupported();

	/**
	 * Returns true when it started a download.
	 */
	boolean startIfRequired() throws Exception;

	void pauseDownload();

	void resumeDownload();

	void allowDownloadOverCellular();

	void onStart();

	void onStop();

	interface DownloadObserver {
		void onDownloadStateChanged(int state);

		void onDownloadProgress(DownloadProgress progress);
	}
}
