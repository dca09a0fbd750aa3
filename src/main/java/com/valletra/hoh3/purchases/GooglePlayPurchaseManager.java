/*
 * Wraps an InAppBillingClient made in init; every other method goes through it, so init has to run
 * first. Purchase results come back as an activity result, which the activity hands to
 * handleActivityResult.
 */
package com.valletra.hoh3.purchases;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.vending.billing.InAppBillingClient;

import java.util.Set;

/**
 * Purchases through Google Play in-app billing.
 */
public class GooglePlayPurchaseManager implements PurchaseManager {

	private static final String TAG = "GooglePlayPurchaseManager";
	/**
	 * The request code the purchase flow starts with; handleActivityResult leaves it to the
	 * billing client to pick out its own results.
	 */
	private static final int PURCHASE_REQUEST_CODE = 10001;

	private final Activity activity;
	private final String licenceKey;
	private final boolean debuggable;
	private InAppBillingClient billing;

	public GooglePlayPurchaseManager(Activity activity, String licenceKey, boolean debuggable) {
		this.activity = activity;
		this.licenceKey = licenceKey;
		this.debuggable = debuggable;
	}

	@Override
	public void init() {
		// debuggable only switches the client's logging.
		billing = new InAppBillingClient(activity, licenceKey);
		billing.enableDebugLogging(debuggable);
	}

	@Override
	public void dispose() {
		billing.dispose();
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return billing.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void purchaseProduct(String productId, final ProductPurchaseListener listener) {
		billing.launchPurchaseFlow(activity, productId, PURCHASE_REQUEST_CODE, new InAppBillingClient.PurchaseFinishedListener() {
			@Override
			public void onPurchaseFinished(String productId, String price, boolean success) {
				// The listener gets the product id, price and outcome as the billing client
				// reports them.
				listener.onPurchaseFinished(productId, price, success);
			}
		});
	}

	/**
	 * Asks Google Play for the purchases it keeps for the user. isProductPurchased asks it each time,
	 * so only the query's outcome is handed on.
	 */
	@Override
	public void restorePurchases(final PurchasesRestoreListener listener) {
		billing.queryPurchases(new InAppBillingClient.QueryPurchasesFinishedListener() {
			@Override
			public void onQueryPurchasesFinished(boolean success, Set<String> ownedProductIds) {
				Log.d(TAG, "restored " + ownedProductIds);
				listener.onRestoreFinished(success);
			}
		});
	}

	@Override
	public boolean isProductPurchased(String productId) {
		return billing.isOwned(productId);
	}
}
