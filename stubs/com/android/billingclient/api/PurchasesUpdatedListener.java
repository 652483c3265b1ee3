// Stand-in for Play Billing's purchase callback (com.android.billingclient 1.x API).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
