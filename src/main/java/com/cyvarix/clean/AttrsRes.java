/*
 * Re-exports the generated CircularCoverView styleable array under AttrsRes.Styleable.
 */
package com.cyvarix.clean;

/**
 * Stands for R.styleable, one nested class per resource kind as in Resources2.
 */
public final class AttrsRes {

    public static final class Styleable {
        /** Index 0: coverColor. */
        public static final int[] CircularCoverView = R.styleable.CircularCoverView;
    }
}
