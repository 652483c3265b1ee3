/*
 * Holds one privacy row: its type index and the count shown in its description.
 */
package com.cyvarix.clean.function.privacy;

public class PrivacyCleanItem {

    public int type;

    public int count;

    public PrivacyCleanItem(int type, int count) {
        this.type = type;
        this.count = count;
    }

}
