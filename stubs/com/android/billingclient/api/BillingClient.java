// Stand-in for Play Billing's client (com.android.billingclient 1.x API). There is no store here:
// setup answers OK, the purchase flow answers BILLING_UNAVAILABLE, and the owned purchases are only
// those a test adds with addPurchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public interface BillingResponse {
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final Map<String, List<Purchase>> owned = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * For tests: makes the purchase owned, as if bought through the store.
     */
    public static synchronized void addPurchase(String skuType, Purchase purchase) {
        if (!owned.containsKey(skuType)) {
            owned.put(skuType, new ArrayList<Purchase>());
        }
        owned.get(skuType).add(purchase);
    }

    /**
     * The context is not kept, unlike the library, which needs it to bind to the Play Store
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    /**
     * Answers OK from the owned lists even before startConnection has reported setup, unlike the
     * library, which answers SERVICE_DISCONNECTED while not connected.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            List<Purchase> purchases = owned.get(skuType);
            return new Purchase.PurchasesResult(BillingResponse.OK,
                    purchases == null ? new ArrayList<Purchase>() : new ArrayList<>(purchases));
        }
    }

    /**
     * As the library does on a failed flow, the listener hears the code too, with no purchases.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(BillingResponse.BILLING_UNAVAILABLE, null);
            }
        });
        return BillingResponse.BILLING_UNAVAILABLE;
    }

    public void endConnection() {
        handler.removeCallbacksAndMessages(null);
    }

    public static class Builder {

        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
