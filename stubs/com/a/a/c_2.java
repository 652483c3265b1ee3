// Shim under the obfuscated name of Glide (com.bumptech.glide.Glide); hands on to Glide.
package com.a.a;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;

public class c_2 {

    /** Glide.with(Context). */
    public static k_2 b(Context context) {
        return new k_2(Glide.with(context));
    }

    /** Glide.with(Activity). */
    public static k_2 a(Activity activity) {
        return new k_2(Glide.with(activity));
    }
}
