/*
 * Callback DetailAdapter calls with a tapped row's bind-time position.
 */
package com.cyvarix.clean.function.notificationcleaner.callback;

public interface ItemRemoveCallback {
    void onItemRemoved(int position);
}
