/*
 * Event whose public flag tells subscribers whether API cache cleaning can run.
 */
package com.cyvarix.core.clean.event;

/**
 * 清除状态事件
 */

public class CleanStateEvent {

    public boolean available;

    public CleanStateEvent(boolean available) {
        this.available = available;
    }
}
