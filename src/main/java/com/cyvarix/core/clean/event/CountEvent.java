/*
 * Event carrying a single int count in a public, mutable field.
 */
package com.cyvarix.core.clean.event;

public class CountEvent {
    public int count;

    public CountEvent(int count) {
        this.count = count;
    }
}
