/*
 * Holds the activity, listener and assets manager in static fields set by init. It forwards the
 * activity's pause and resume to the engine by queueing the native calls through the listener's
 * runOnGLThread.
 */
package com.valletra.hge;

import android.app.Activity;

import com.valletra.lib.IAssetsManager;

import java.util.Locale;

/**
 * Keeps what the engine needs from the activity and tells the engine of pauses and resumes on the
 * GL thread.
 */
public class HgeHelper {

	private static Activity sActivity;
	private static HgeHelperListener sListener;
	private static IAssetsManager sAssetsManager;
	private static final HgeJniBridge sJniBridge = new HgeJniBridge();

	public interface HgeHelperListener {
		void showDialog(String pTitle, String pMessage);

		void showEditTextDialog(String pTitle, String pContent, int pInputMode, int pInputFlag, int pReturnType, int pMaxLength);

		void runOnGLThread(Runnable pRunnable);
	}

	/**
	 * Must run before onResume or onPause, which call through sListener.
	 */
	public static void init(Activity activity, HgeHelperListener listener, IAssetsManager assetsManager) {
		sActivity = activity;
		sListener = listener;
		sAssetsManager = assetsManager;
	}

	public static void onResume() {
		sListener.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				sJniBridge.callNativeOnResume();
			}
		});
	}

	public static void onPause() {
		sListener.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				sJniBridge.callNativeOnPause();
			}
		});
	}

	public static String getCurrentLanguage() {
		// Returns the default locale's language code, such as "en".
		return Locale.getDefault().getLanguage();
	}
}
