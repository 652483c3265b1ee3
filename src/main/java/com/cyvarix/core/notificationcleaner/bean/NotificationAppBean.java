/*
 * Plain row for the app list; AppFilter.updateApp saves enabled under packageName.
 */
package com.cyvarix.core.notificationcleaner.bean;

/**
 * An app in the cleaner's list; enabled means its notifications are captured.
 */
public class NotificationAppBean {
    public String packageName;
    public String appName;
    public boolean enabled;
}
