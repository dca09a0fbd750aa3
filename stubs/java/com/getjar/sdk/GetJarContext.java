package com.getjar.sdk;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the GetJar SDK, a billing service that is not rebuilt here. It answers unpaid: an
 * earn finishes unsuccessful and nothing is licensed, since nothing of its own fills what is
 * earned.
 */
public class GetJarContext {
	private static final String TAG = "GetJarContext";
	private static final Set<String> sEarned = new HashSet<String>();

	public interface EarnListener {
		void onEarnFinished(String productId, boolean success);
	}

	/**
	 * The SDK blocks here while it sets up its context; the stand-in has nothing to wait for.
	 */
	public static GetJarContext create(String appToken, String encryptionKey, Context context) throws InterruptedException {
		Log.d(TAG, "context created");
		return new GetJarContext();
	}

	public void earn(String productId, String name, String description, int cost, boolean isVirtual, EarnListener listener) {
		Log.d(TAG, "earn " + productId + " for " + cost);
		listener.onEarnFinished(productId, sEarned.contains(productId));
	}

	public boolean isLicensed(String productId) {
		return sEarned.contains(productId);
	}

	public void close() {
		Log.d(TAG, "closed");
	}
}
