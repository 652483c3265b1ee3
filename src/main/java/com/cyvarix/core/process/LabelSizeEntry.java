/*
 * Pairs an app's display label with a size value; both fields are public and mutable.
 */
package com.cyvarix.core.process;

public class LabelSizeEntry {
    public String label;
    public long size;

    public LabelSizeEntry(String label, long size) {
        this.label = label;
        this.size = size;
    }
}
