/*
 * A plain data holder with public fields and no behaviour of its own.
 */
package com.cyvarix.publisher;

/**
 * Keys handed to the DU caller and swipe SDKs when BaiduAdManager sets them up.
 */
public class AppConfig {
    public String duCallerKey;
    /**
     * Passed as is to the swipe SDK.
     */
    public Object swipeConfig;
}
