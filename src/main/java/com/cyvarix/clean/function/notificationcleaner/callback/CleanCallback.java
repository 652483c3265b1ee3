/*
 * Callback GroupAdapter uses when all groups are gone or a group's arrow is tapped.
 */
package com.cyvarix.clean.function.notificationcleaner.callback;

public interface CleanCallback {
    void onCleared();

    void onItemClicked(int position);
}
