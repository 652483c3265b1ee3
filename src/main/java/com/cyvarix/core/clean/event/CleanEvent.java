/*
 * Marker event with no fields; subscribers react to its type alone.
 */
package com.cyvarix.core.clean.event;

/**
 * 清理完毕
 */

public class CleanEvent {
    public CleanEvent() {
    }
}
