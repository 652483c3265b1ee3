/*
 * Single-method listener that receives a new checked state and the position it applies to.
 */
package com.cyvarix.clean.function.storage.callback;

public interface StorageSelectionCallback {
    public void onCheckChanged(boolean isChecked, int position);
}
