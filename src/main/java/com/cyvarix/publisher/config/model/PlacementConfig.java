package com.cyvarix.publisher.config.model;

/**
 * One network slot of a placement.
 */
public class PlacementConfig {
    /**
     * The network that serves this slot: "admob", "facebook" or "baidu".
     */
    public String network;
    /**
     * The network's unit id. For Facebook "8888" means a random id from AdIdPool; DU reads it as
     * a number.
     */
    public String adUnitId;
}
