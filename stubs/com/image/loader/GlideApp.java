// Shim for Glide's generated GlideApp under an obfuscated package; hands on to Glide.
package com.image.loader;

import android.app.Activity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public final class GlideApp {

    public static RequestManager with(Activity activity) {
        return Glide.with(activity);
    }
}
