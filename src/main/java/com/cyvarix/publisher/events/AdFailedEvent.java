/*
 * EventBus payload for a failed ad load: the weakly held container, the placement id, its slot
 * config and the display config, which banner loads pass as null.
 */
package com.cyvarix.publisher.events;

import android.view.ViewGroup;

import com.cyvarix.publisher.AdConfig;
import com.cyvarix.publisher.config.model.PlacementConfig;

import java.lang.ref.WeakReference;

/**
 * Ad failed to load event
 */
public class AdFailedEvent {
    public WeakReference<ViewGroup> container;
    public String placementId;
    public AdConfig config;
    public PlacementConfig slot;
    public AdFailedEvent(WeakReference<ViewGroup> adContainer, String id, PlacementConfig placement, AdConfig uiConfig) {
        container = adContainer;
        placementId = id;
        config = uiConfig;
        slot = placement;
    }
}
