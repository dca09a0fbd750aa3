/*
 * Runs at most one download thread at a time; start launches it, and a pause flag stops it when
 * the flag is checked after a chunk. The thread reports connecting, downloading and progress, then
 * paused, completed or failed. The target file exists only after a full transfer, so its existence
 * marks a finished download.
 */
package com.valletra.hoh3.download;

import android.util.Log;

import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the expansion file over HTTP in the background. The bytes go to a partial file that
 * gets the target name only when whole; a resume asks for the rest with a range and starts over
 * when the server sends the whole file instead.
 */
public class AlawarExpansionApkDownloader extends BaseExpansionApkDownloader {

	private static final String TAG = "AlawarExpansionApkDownloader";

	private final String url;
	private final File targetFile;
	private final File partFile;
	/**
	 * Written by the caller's thread and read by the download thread, hence volatile.
	 */
	private volatile boolean pauseRequested;
	private Thread downloadThread;

	public AlawarExpansionApkDownloader(DownloadObserver observer, String url, String targetDir, String targetFileName) {
		super(observer);
		this.url = url;
		this.targetFile = new File(targetDir, targetFileName);
		this.partFile = new File(targetDir, targetFileName + ".part");
	}

	@Override
	public boolean isDownloadSpeedReportingSupported() {
		return false;
	}

	@Override
	public boolean startIfRequired() {
		// Only the finished file counts; a leftover .part file leads to a start that resumes from
		// the part file's length.
		if (targetFile.exists()) {
			return false;
		}
		start();
		return true;
	}

	@Override
	public void pauseDownload() {
		pauseRequested = true;
	}

	@Override
	public void resumeDownload() {
		start();
	}

	private synchronized void start() {
		// A call made while the thread still runs changes nothing. So a resume that comes right
		// after a pause, before the pause has taken effect, leaves the flag set and the thread
		// still stops.
		if (downloadThread != null && downloadThread.isAlive()) {
			return;
		}
		pauseRequested = false;
		downloadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		}, TAG);
		downloadThread.start();
	}

	private void download() {
		observer.onDownloadStateChanged(IDownloaderClient.STATE_CONNECTING);
		try {
			partFile.getParentFile().mkdirs();
			// Zero when the part file does not exist.
			long done = partFile.length();
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				if (done > 0) {
					connection.setRequestProperty("Range", "bytes=" + done + "-");
				}
				int responseCode = connection.getResponseCode();
				// 200 means the server ignored the range and sends the whole file, so counting
				// restarts at 0 and the part file below is opened without append.
				if (responseCode == HttpURLConnection.HTTP_OK) {
					done = 0;
				} else if (responseCode != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("HTTP response " + responseCode);
				}
				// Example: 1000 bytes on disk and a 206 with a 4000-byte body give a total of
				// 5000. An unknown length is -1, and the completeness check after the loop is then
				// skipped.
				long length = connection.getContentLengthLong();
				long total = done + length;
				observer.onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);

				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(partFile, done > 0);
				try {
					byte[] buf = new byte[64 * 1024];
					for (int n; (n = in.read(buf)) != -1;) {
						out.write(buf, 0, n);
						done += n;
						// Time remaining and speed stay 0, as this downloader reports no speed.
						observer.onDownloadProgress(new DownloadProgress(total, done, 0, 0));
						// Returning from here still runs both finally blocks, which close the
						// streams and the connection; the part file stays for a later resume.
						if (pauseRequested) {
							observer.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
							return;
						}
					}
				} finally {
					out.close();
					in.close();
				}
				if (length >= 0 && done != total) {
					throw new IOException("Transfer broken after " + done + " of " + total + " bytes");
				}
			} finally {
				connection.disconnect();
			}
			// Reached only after the whole body arrived.
			if (!partFile.renameTo(targetFile)) {
				throw new IOException("Cannot rename " + partFile + " to " + targetFile);
			}
			observer.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		} catch (IOException ex) {
			Log.e(TAG, "Download failed: " + ex);
			observer.onDownloadStateChanged(IDownloaderClient.STATE_FAILED);
		}
	}
}
