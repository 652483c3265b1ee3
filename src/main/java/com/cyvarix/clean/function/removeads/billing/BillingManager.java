package com.cyvarix.clean.function.removeads.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects to Play Billing on creation and reports the owned subscriptions to its listener, once
 * connected and after every completed purchase.
 */
public class BillingManager implements PurchasesUpdatedListener {

    public interface BillingListener {
        void onBillingClientSetupFinished();

        /**
         * The list is never null; it is empty when nothing is owned.
         */
        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private Activity activity;
    private BillingListener listener;
    private BillingClient billingClient;
    /**
     * -1 while not connected, otherwise the response code of the connection (0 = ready).
     */
    private int state = -1;

    public BillingManager(Activity activity, BillingListener listener) {
        this.activity = activity;
        this.listener = listener;
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                state = responseCode;
                if (responseCode == BillingClient.BillingResponse.OK) {
                    BillingManager.this.listener.onBillingClientSetupFinished();
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                state = -1;
            }
        });
    }

    public int getState() {
        return state;
    }

    public void queryPurchases() {
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (result.getResponseCode() == BillingClient.BillingResponse.OK) {
            List<Purchase> purchases = result.getPurchasesList();
            listener.onPurchasesUpdated(purchases != null ? purchases : new ArrayList<Purchase>());
        }
    }

    public void launchPurchase(String sku, String skuType) {
        launchPurchase(sku, null, skuType);
    }

    /**
     * oldSkus names the subscriptions this one replaces (an upgrade or downgrade).
     */
    public void launchPurchase(String sku, ArrayList<String> oldSkus, String skuType) {
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSku(sku)
                .setType(skuType)
                .setOldSkus(oldSkus)
                .build();
        billingClient.launchBillingFlow(activity, params);
    }

    /**
     * A cancelled or failed flow reports nothing.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            listener.onPurchasesUpdated(purchases);
        }
    }

    public void release() {
        billingClient.endConnection();
        state = -1;
    }
}
