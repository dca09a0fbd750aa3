/*
 * initialize creates the client stub, and onStart and onStop connect and disconnect it. The
 * library's onServiceConnected supplies the remote service that pause, resume and the cellular
 * flag go through. States and progress come back through the IDownloaderClient callbacks and go to
 * the observer, with progress converted to DownloadProgress.
 */
package com.valletra.hoh3.download;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

/**
 * Drives the APK expansion downloader library: starts the app's downloader service when a download
 * is required, connects to it while the activity is started and hands its states and progress to
 * the observer.
 */
public class GooglePlayExpansionApkDownloader extends BaseExpansionApkDownloader implements IDownloaderClient {

	private final Context context;
	private final Activity notificationActivity;
	private IStub mDownloaderClientStub;
	private IDownloaderService mRemoteService;

	public GooglePlayExpansionApkDownloader(Context context, DownloadObserver observer, Activity notificationActivity) {
		super(observer);
		this.context = context;
		this.notificationActivity = notificationActivity;
	}

	@Override
	public void initialize() {
		mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, GooglePlayDownloaderService.class);
	}

	@Override
	public boolean isDownloadSpeedReportingSupported() {
		return true;
	}

	@Override
	public boolean startIfRequired() throws Exception {
		// The pending intent reopens an activity of the same class as notificationActivity when
		// the download notification is tapped; recent Android releases require FLAG_IMMUTABLE or
		// FLAG_MUTABLE on pending intents.
		Intent notifierIntent = new Intent(context, notificationActivity.getClass());
		notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notifierIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(context, pendingIntent,
				GooglePlayDownloaderService.class);
		// Any result but NO_DOWNLOAD_REQUIRED counts as started, the licence-check result
		// included.
		return startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED;
	}

	@Override
	public void pauseDownload() {
		// mRemoteService is set only in onServiceConnected, so this method and the next two need
		// the service to be connected first.
		mRemoteService.requestPauseDownload();
	}

	@Override
	public void resumeDownload() {
		mRemoteService.requestContinueDownload();
	}

	@Override
	public void allowDownloadOverCellular() {
		mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
	}

	@Override
	public void onStart() {
		// Before initialize the stub is null and connecting is skipped.
		if (mDownloaderClientStub != null) {
			mDownloaderClientStub.connect(context);
		}
	}

	@Override
	public void onStop() {
		if (mDownloaderClientStub != null) {
			mDownloaderClientStub.disconnect(context);
		}
	}

	@Override
	public void onServiceConnected(Messenger m) {
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		// Gives the service this client's messenger, so its state and progress updates reach the
		// callbacks below.
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}

	@Override
	public void onDownloadStateChanged(int newState) {
		observer.onDownloadStateChanged(newState);
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		observer.onDownloadProgress(new DownloadProgress(progress.mOverallTotal, progress.mOverallProgress,
				progress.mTimeRemaining, progress.mCurrentSpeed));
	}
}
