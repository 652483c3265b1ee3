// Stand-in for Play Billing's connection callback (com.android.billingclient 1.x API).
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
