/*
 * Posted after an ad click or interstitial dismissal, naming the placement.
 */
package com.cyvarix.publisher.events;

public class AdInteractionEvent {
    public String placementId;

    public AdInteractionEvent(String placementId) {
        this.placementId = placementId;
    }
}
