/*
 * Event payload carrying only the placement id it was built with.
 */
package com.cyvarix.publisher.events;

public class AdEvent {
    public String placementId;

    public AdEvent(String id) {
        placementId = id;
    }
}
