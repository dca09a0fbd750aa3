/*
 * Callbacks from PurchasingManager land in the observer methods, which update the owned set and
 * call the waiting listener. Products are only ever added to the owned set, never removed, and
 * dispose drops the listeners but keeps the set.
 */
package com.valletra.hoh3.purchases;

import android.app.Activity;
import android.content.Intent;

import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Purchases through Amazon's in-app purchasing. The owned products come from the purchase updates
 * asked for on init and on restore, and from successful purchases.
 */
public class AmazonPurchaseManager implements PurchaseManager, PurchasingManager.PurchasingObserver {

	private final Activity activity;
	private final Set<String> ownedSkus = new HashSet<String>();
	/**
	 * One listener per product id; buying the same id again before its response replaces the
	 * earlier listener, which is then never called.
	 */
	private final Map<String, ProductPurchaseListener> purchaseListeners = new HashMap<String, ProductPurchaseListener>();
	private PurchasesRestoreListener restoreListener;

	public AmazonPurchaseManager(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void init() {
		PurchasingManager.registerObserver(activity, this);
		// The first updates response arrives with no restore listener and only fills ownedSkus.
		PurchasingManager.initiatePurchaseUpdatesRequest();
	}

	@Override
	public void dispose() {
		purchaseListeners.clear();
		restoreListener = null;
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public void purchaseProduct(String productId, ProductPurchaseListener listener) {
		purchaseListeners.put(productId, listener);
		PurchasingManager.initiatePurchaseRequest(productId);
	}

	@Override
	public void restorePurchases(PurchasesRestoreListener listener) {
		restoreListener = listener;
		PurchasingManager.initiatePurchaseUpdatesRequest();
	}

	@Override
	public boolean isProductPurchased(String productId) {
		return ownedSkus.contains(productId);
	}

	@Override
	public void onPurchaseResponse(String sku, String price, boolean successful) {
		if (successful) {
			// Added before the listener runs, so isProductPurchased already answers true inside
			// it.
			ownedSkus.add(sku);
		}
		// Removed so that each listener is called at most once.
		ProductPurchaseListener listener = purchaseListeners.remove(sku);
		if (listener != null) {
			listener.onPurchaseFinished(sku, price, successful);
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(Set<String> owned, boolean successful) {
		// Merged even when successful is false.
		ownedSkus.addAll(owned);
		if (restoreListener != null) {
			restoreListener.onRestoreFinished(successful);
			restoreListener = null;
		}
	}
}
