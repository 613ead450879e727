/*
 * Stand-in for the Google Play in-app billing helper (no Play Store is here). It answers unpaid:
 * setup succeeds, the inventory is empty and a purchase flow finishes with a failure, since its
 * store sells nothing; only test code plugs in a store that sells.
 */
package com.torbenix.ejoysdk.gpb.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {
    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;

    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
    public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) { super(message); }
    }

    /** Sells an item: the purchase JSON, or null when it is not sold. */
    public interface Store { String buy(String packageName, String sku, String payload); }

    /** The store of every purchase flow: none here, so nothing is sold. */
    public static Store store = (packageName, sku, payload) -> null;

    private final String packageName;
    private int flowRequestCode = -1;

    public IabHelper(Context ctx, String base64PublicKey) {
        packageName = ctx.getPackageName();
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(RESULT_OK, "setup done"));
    }

    public void dispose() throws IabAsyncInProgressException {
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        listener.onQueryInventoryFinished(new IabResult(RESULT_OK, "inventory read"), new Inventory());
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        flowRequestCode = requestCode;
        String bought = store.buy(packageName, sku, extraData);
        if (bought == null) {
            listener.onIabPurchaseFinished(new IabResult(RESULT_BILLING_UNAVAILABLE, sku + " not bought: billing unavailable"), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(RESULT_OK, sku + " bought"), new Purchase(bought));
        }
    }

    /** Whether requestCode is the purchase flow's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return requestCode == flowRequestCode;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        listener.onConsumeFinished(purchase, new IabResult(RESULT_OK, purchase.getSku() + " consumed"));
    }
}
