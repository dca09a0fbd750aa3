package com.amazon.inapp.purchasing;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Amazon's in-app purchasing, a billing service that is not rebuilt here. It answers
 * unpaid: a purchase finishes unsuccessful and the purchase updates own nothing, since nothing of
 * its own fills what it owns.
 */
public class PurchasingManager {
	private static final Map<String, String> sBought = new HashMap<String, String>();
	private static PurchasingObserver sObserver;

	public interface PurchasingObserver {
		void onPurchaseResponse(String sku, String price, boolean successful);

		void onPurchaseUpdatesResponse(Set<String> ownedSkus, boolean successful);
	}

	public static void registerObserver(Context context, PurchasingObserver observer) {
		sObserver = observer;
	}

	public static void initiatePurchaseRequest(String sku) {
		sObserver.onPurchaseResponse(sku, sBought.get(sku), sBought.containsKey(sku));
	}

	public static void initiatePurchaseUpdatesRequest() {
		sObserver.onPurchaseUpdatesResponse(new HashSet<String>(sBought.keySet()), true);
	}
}
