/*
 * Products are looked up by id in the list given at construction and earned through the
 * GetJarContext, and ownership is asked of the context on each check. Results of earning and of
 * restore are posted to the handler, so listeners run on the handler's thread and never inside the
 * calling method.
 */
package com.valletra.hoh3.purchases;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.getjar.sdk.GetJarContext;

import java.util.List;

/**
 * Products earned through GetJar. Answers reach the listeners through the handler.
 */
public class GetJarWrapper implements PurchaseManager {

	public static class ProductInfo {
		private final String id;
		private final String name;
		private final String description;
		private final int cost;
		private final boolean isVirtual;

		public ProductInfo(String id, String name, String description, int cost, boolean isVirtual) {
			this.id = id;
			this.name = name;
			this.description = description;
			this.cost = cost;
			this.isVirtual = isVirtual;
		}

		public String getId() {
			return id;
		}
	}

	/**
	 * Every listener call is posted here.
	 */
	private final Handler handler;
	private final List<ProductInfo> products;
	private final GetJarContext getJarContext;

	/**
	 * Blocks while GetJar sets up its context.
	 */
	public GetJarWrapper(String appToken, String encryptionKey, Activity activity, Handler handler, List<ProductInfo> products) throws InterruptedException {
		this.handler = handler;
		this.products = products;
		getJarContext = GetJarContext.create(appToken, encryptionKey, activity);
	}

	/**
	 * The context is ready once the wrapper is made.
	 */
	@Override
	public void init() {
	}

	@Override
	public void dispose() {
		// Closes the context that purchaseProduct and isProductPurchased use.
		getJarContext.close();
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public void purchaseProduct(String productId, final ProductPurchaseListener listener) {
		for (ProductInfo p : products) {
			// Each entry with a matching id starts an earn; an id not in the list starts nothing,
			// and no listener is called.
			if (p.id.equals(productId)) {
				getJarContext.earn(p.id, p.name, p.description, p.cost, p.isVirtual, new GetJarContext.EarnListener() {
					@Override
					public void onEarnFinished(final String productId, final boolean success) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Earning reports no price, so null goes in its place.
								listener.onPurchaseFinished(productId, null, success);
							}
						});
					}
				});
			}
		}
	}

	/**
	 * GetJar keeps the licences itself, so there is nothing to restore.
	 */
	@Override
	public void restorePurchases(final PurchasesRestoreListener listener) {
		// Posted rather than called directly, so restore answers on the same thread as purchases,
		// and only after this method returns.
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onRestoreFinished(true);
			}
		});
	}

	@Override
	public boolean isProductPurchased(String productId) {
		return getJarContext.isLicensed(productId);
	}
}
