package com.cyvarix.core.notificationcleaner.event;

/**
 * Every captured notification was cleaned.
 */
public class AppRecord {
}
