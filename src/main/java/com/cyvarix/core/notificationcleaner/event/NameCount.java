/*
 * Plain event holding two values given at construction, with no checks on either.
 */
package com.cyvarix.core.notificationcleaner.event;

/**
 * count notifications of package name were removed.
 */
public class NameCount {
    public String name;
    public int count;

    public NameCount(String name, int count) {
        this.name = name;
        this.count = count;
    }
}
