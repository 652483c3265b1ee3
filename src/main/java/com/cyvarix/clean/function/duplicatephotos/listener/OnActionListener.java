/*
 * Callback interface with one no-argument notification, onComplete, and nothing else.
 */
package com.cyvarix.clean.function.duplicatephotos.listener;

public interface OnActionListener {
    void onComplete();
}
