/*
 * Keeps an ordered set of placement ids behind one lazily built instance; a LinkedHashSet drops
 * duplicates and keeps insertion order.
 */
package com.cyvarix.publisher;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Facebook placement ids used when a slot's unit id is "8888".
 */
public class AdIdPool {
    private static AdIdPool instance = null;

    private final LinkedHashSet<String> adIds = new LinkedHashSet<>();

    public static AdIdPool getInstance() {
        if (instance == null) {
            instance = new AdIdPool();
        }
        return instance;
    }

    public Collection<String> getAdIds() {
        // Returns the set itself, not a copy, so callers see later removals.
        return adIds;
    }

    public void removeAdId(String adId) {
        adIds.remove(adId);
    }
}
