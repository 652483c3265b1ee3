/*
 * Event payload with one field, set at construction and never validated.
 */
package com.cyvarix.core.notificationcleaner.event;

/**
 * One notification of package name was captured.
 */
public class NameHolder {
    public String name;

    public NameHolder(String name) {
        this.name = name;
    }
}
