/*
 * Groups the items of one package; items starts empty so callers can add without a null check.
 */
package com.cyvarix.core.notificationcleaner.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The captured notifications of one app; name is the package name.
 */
public class AppGroup {
    public String name;
    public List<NotificationItem> items = new ArrayList<>();
}
