/*
 * Empty event class whose type alone signals subscribers when posted.
 */
package com.cyvarix.core.clean.event;

/***
 * 扫描退出事件
 */
public class ScanEvent {
    public ScanEvent() {
    }
}
