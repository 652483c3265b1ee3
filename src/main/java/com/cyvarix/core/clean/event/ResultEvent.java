/*
 * Payload-free event; posting it is the whole message to subscribers.
 */
package com.cyvarix.core.clean.event;

/**
 * 扫描完毕
 */

public class ResultEvent {

    public ResultEvent() {
    }
}
