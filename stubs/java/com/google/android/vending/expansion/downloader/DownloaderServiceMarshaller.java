/*
 * Each request becomes one Message to the service, and a failed send throws here, where the
 * library only prints the stack trace.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Stand-in for the APK expansion downloader library: sends a client's requests to the service.
 */
public class DownloaderServiceMarshaller {

	public static IDownloaderService CreateProxy(final Messenger service) {
		return new IDownloaderService() {
			private void send(int what, int arg1, Messenger replyTo) {
				Message msg = Message.obtain(null, what, arg1, 0);
				msg.replyTo = replyTo;
				try {
					service.send(msg);
				} catch (RemoteException ex) {
					throw new IllegalStateException(ex);
				}
			}

			@Override
			public void requestPauseDownload() {
				send(DownloaderService.MSG_REQUEST_PAUSE, 0, null);
			}

			@Override
			public void requestContinueDownload() {
				send(DownloaderService.MSG_REQUEST_CONTINUE, 0, null);
			}

			@Override
			public void setDownloadFlags(int flags) {
				send(DownloaderService.MSG_SET_FLAGS, flags, null);
			}

			@Override
			public void onClientUpdated(Messenger clientMessenger) {
				send(DownloaderService.MSG_CLIENT_UPDATED, 0, clientMessenger);
			}
		};
	}
}
