// Shim under an obfuscated name for Glide's RequestManager; hands on to Glide.
package com.a.a;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestManager;

public class k_2 {
    private final RequestManager requestManager;

    k_2(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    /** load(String). */
    public j_2 a(String path) {
        return new j_2(requestManager.load(path));
    }

    /** load(Drawable). */
    public j_2 a(Drawable drawable) {
        return new j_2(requestManager.load(drawable));
    }

    /** load(Integer), a drawable resource id. */
    public j_2 a(Integer resourceId) {
        return new j_2(requestManager.load(resourceId));
    }
}
