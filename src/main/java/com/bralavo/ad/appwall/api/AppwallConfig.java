/*
 * Carries the wall's styling from the launching intent into AppwallActivity, which reads it from
 * the "appwall_config" extra and hands it to each tab's list adapter.
 */
package com.bralavo.ad.appwall.api;

import java.io.Serializable;

/**
 * Look of the app wall, passed to AppwallActivity as an extra.
 */
public class AppwallConfig implements Serializable {

    /**
     * Color resource id of the call-to-action buttons; 0 keeps the layout's button.
     */
    private int buttonColor;

    public int getButtonColor() {
        return buttonColor;
    }
}
