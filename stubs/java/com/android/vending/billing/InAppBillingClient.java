package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Google Play in-app billing, a billing service that is not rebuilt here. It answers
 * unpaid: a purchase finishes unsuccessful, and a query of the purchases answers with what it owns,
 * which nothing of its own fills.
 */
public class InAppBillingClient {
	private static final String TAG = "InAppBillingClient";
	private static final Map<String, String> sBought = new HashMap<String, String>();

	private int mPurchaseRequestCode = -1;

	public interface PurchaseFinishedListener {
		void onPurchaseFinished(String productId, String price, boolean success);
	}

	public interface QueryPurchasesFinishedListener {
		void onQueryPurchasesFinished(boolean success, Set<String> ownedProductIds);
	}

	public InAppBillingClient(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		Log.d(TAG, "debug logging: " + enable);
	}

	public void launchPurchaseFlow(Activity activity, String productId, int requestCode, PurchaseFinishedListener listener) {
		Log.d(TAG, "purchase " + productId);
		mPurchaseRequestCode = requestCode;
		listener.onPurchaseFinished(productId, sBought.get(productId), sBought.containsKey(productId));
	}

	public void queryPurchases(QueryPurchasesFinishedListener listener) {
		listener.onQueryPurchasesFinished(true, new HashSet<String>(sBought.keySet()));
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return requestCode == mPurchaseRequestCode;
	}

	public boolean isOwned(String productId) {
		return sBought.containsKey(productId);
	}

	public void dispose() {
		Log.d(TAG, "dispose");
	}
}
