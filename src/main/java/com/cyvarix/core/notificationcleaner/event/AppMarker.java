package com.cyvarix.core.notificationcleaner.event;

/**
 * One captured notification was opened and removed.
 */
public class AppMarker {
}
