package com.valletra.hoh3.purchases;

import android.content.Intent;

/**
 * One store's purchases of the game's products.
 */
public interface PurchaseManager {

	void init();

	void dispose();

	/**
	 * Returns true when the activity result was this manager's own.
	 */
	boolean handleActivityResult(int requestCode, int resultCode, Intent data);

	void purchaseProduct(String productId, ProductPurchaseListener listener);

	void restorePurchases(PurchasesRestoreListener listener);

	boolean isProductPurchased(String productId);

	interface ProductPurchaseListener {
		void onPurchaseFinished(String productId, String price, boolean success);
	}

	interface PurchasesRestoreListener {
		void onRestoreFinished(boolean success);
	}
}
