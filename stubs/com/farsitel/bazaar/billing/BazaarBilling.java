package com.farsitel.bazaar.billing;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Bazaar store's billing service, which is not served here. It bills no one:
 * every purchase answers unpaid unless a test has recorded it with recordPurchase.
 */
public class BazaarBilling {
    private static final Set<String> purchases = new HashSet<String>();

    /** Records that the device bought the item; only tests call it. */
    public static synchronized void recordPurchase(String deviceId, String sku) {
        purchases.add(deviceId + "/" + sku);
    }

    public static synchronized boolean isPurchased(String deviceId, String sku) {
        return purchases.contains(deviceId + "/" + sku);
    }

    /** Has the store bill the device for the item; true only when the store reports it paid. */
    public static boolean purchase(String deviceId, String sku) {
        return isPurchased(deviceId, sku);
    }
}
