/*
 * Plain holder that NotificationCleanStore writes as one row and reads back field by field.
 */
package com.cyvarix.core.notificationcleaner.bean;

/**
 * One captured notification. timestamp is the notification's when.
 */
public class NotificationItem {
    public String packageName;
    public String title;
    public String text;
    public long timestamp;
}
