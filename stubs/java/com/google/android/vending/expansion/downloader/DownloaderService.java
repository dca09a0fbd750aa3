package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the APK expansion downloader library's service, which an app extends with its
 * licence key. The Google Play licence server can't be reached here: the stand-in's licence check
 * refuses every key, so a started download always ends in STATE_FAILED_UNLICENSED, reported to
 * every connected client. A request to continue checks the licence again.
 */
public abstract class DownloaderService extends Service {
	private static final String TAG = "DownloaderService";

	static final String EXTRA_PENDING_INTENT = "EPI";
	static final int MSG_STATE = 1;
	static final int MSG_REQUEST_PAUSE = 2;
	static final int MSG_REQUEST_CONTINUE = 3;
	static final int MSG_SET_FLAGS = 4;
	static final int MSG_CLIENT_UPDATED = 5;

	static final List<Messenger> sClients = new ArrayList<Messenger>();
	private static int sState = IDownloaderClient.STATE_IDLE;
	private static DownloaderService sRunning;

	static final Messenger sMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_CLIENT_UPDATED:
					sClients.add(msg.replyTo);
					send(msg.replyTo, sState);
					break;
				case MSG_REQUEST_PAUSE:
					setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
					break;
				case MSG_REQUEST_CONTINUE:
					if (sRunning != null) {
						sRunning.checkLicence();
					}
					break;
				case MSG_SET_FLAGS:
					Log.d(TAG, "download flags: " + msg.arg1);
					break;
			}
		}
	});

	public abstract String getPublicKey();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		sRunning = this;
		checkLicence();
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		sRunning = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return sMessenger.getBinder();
	}

	private void checkLicence() {
		Log.w(TAG, "licence check refused (public key of " + getPublicKey().length() + " characters)");
		setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
	}

	private static void setState(int state) {
		sState = state;
		for (Messenger client : sClients) {
			send(client, state);
		}
	}

	private static void send(Messenger client, int state) {
		try {
			client.send(Message.obtain(null, MSG_STATE, state, 0));
		} catch (RemoteException ex) {
			Log.w(TAG, "client gone: " + ex);
		}
	}
}
