// Shim under the obfuscated name of Glide's DrawableTransitionOptions; hands on to Glide.
package com.a.a.c.d.c;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

public class c_2 extends TransitionOptions<c_2, Drawable> {

    /** withCrossFade(). */
    public static c_2 c() {
        return new c_2().transition(new DrawableCrossFadeFactory.Builder().build());
    }

    /** crossFade(int duration). */
    public c_2 a(int duration) {
        return transition(new DrawableCrossFadeFactory.Builder(duration).build());
    }
}
