package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/**
 * Stand-in for the APK expansion downloader library: starts the download service and connects
 * clients to it in this process.
 */
public class DownloaderClientMarshaller {
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int LVL_CHECK_REQUIRED = 1;

	/**
	 * Under the stand-in's licence server no download ever completes, so a licence check is always
	 * required: the service is started and does it.
	 */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass) {
		context.startService(new Intent(context, serviceClass).putExtra(DownloaderService.EXTRA_PENDING_INTENT, notificationClient));
		return LVL_CHECK_REQUIRED;
	}

	public static IStub CreateStub(final IDownloaderClient client, Class<?> serviceClass) {
		final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == DownloaderService.MSG_STATE) {
					client.onDownloadStateChanged(msg.arg1);
				}
			}
		});
		return new IStub() {
			@Override
			public Messenger getMessenger() {
				return messenger;
			}

			@Override
			public void connect(Context c) {
				client.onServiceConnected(DownloaderService.sMessenger);
			}

			@Override
			public void disconnect(Context c) {
				DownloaderService.sClients.remove(messenger);
			}
		};
	}
}
