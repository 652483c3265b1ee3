// Shim under an obfuscated name for Glide's RequestBuilder; hands on to Glide.
package com.a.a;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.a.a.g.e;
import com.bumptech.glide.RequestBuilder;

public class j_2 {
    private final RequestBuilder<Drawable> builder;

    j_2(RequestBuilder<Drawable> builder) {
        this.builder = builder;
    }

    /** apply(RequestOptions). */
    public j_2 a(e options) {
        builder.apply(options);
        return this;
    }

    /** transition(DrawableTransitionOptions). */
    public j_2 a(com.a.a.c.d.c.c_2 transition) {
        builder.transition(transition);
        return this;
    }

    /** error(RequestBuilder): the request shown when this one fails or has no model. */
    public j_2 a(j_2 errorRequest) {
        builder.error(errorRequest.builder);
        return this;
    }

    /** into(ImageView). */
    public void a(ImageView view) {
        builder.into(view);
    }
}
