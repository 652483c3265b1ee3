/*
 * Posted when an ad for the named placement finishes loading.
 */
package com.cyvarix.publisher.events;

public class AdLoadedEvent {
    public String placementId;

    public AdLoadedEvent(String id) {
        placementId = id;
    }
}
