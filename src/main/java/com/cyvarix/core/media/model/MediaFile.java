/*
 * Plain holder for one listed file; checked is the row's selection state, false by default.
 */
package com.cyvarix.core.media.model;

/**
 * One file of a WhatsApp media folder; type is the tab code (11 sent images ... 42 received
 * documents).
 */
public class MediaFile {
    public String name;
    public String path;
    public int type;
    public boolean checked;
}
