// Shim under the obfuscated name of Glide's CircleCrop (with its old Context constructor); hands
// on to Glide.
package com.a.a.c.d.a;

import android.content.Context;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

public class i extends CircleCrop {

    public i(Context context) {
        super();
    }
}
