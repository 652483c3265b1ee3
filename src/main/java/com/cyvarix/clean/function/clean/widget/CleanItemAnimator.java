/*
 * An item animator that keeps the default add, remove and move animations but turns off change
 * animations.
 */
package com.cyvarix.clean.function.clean.widget;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Rows that change in place are rebound without the cross-fade, so a ticking size or checkbox
 * does not flicker.
 */
public class CleanItemAnimator extends DefaultItemAnimator {

    public CleanItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
