/*
 * Callback interface that reports a selection only by its integer position.
 */
package com.cyvarix.clean.function.duplicatephotos.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int position);
}
