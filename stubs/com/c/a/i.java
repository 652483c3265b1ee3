// Shim under the obfuscated name of NineOldAndroids' ObjectAnimator; hands on to
// android.animation.ObjectAnimator.
package com.c.a;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;

public class i extends a_2 {

    private i(ObjectAnimator animator) {
        super(animator);
    }

    /** ofPropertyValuesHolder(Object, PropertyValuesHolder...). */
    public static i a(Object target, k... values) {
        PropertyValuesHolder[] holders = new PropertyValuesHolder[values.length];
        for (int n = 0; n < values.length; n++) {
            holders[n] = values[n].holder;
        }
        return new i(ObjectAnimator.ofPropertyValuesHolder(target, holders));
    }

    /** ofFloat(Object, String, float...). */
    public static i a(Object target, String propertyName, float... values) {
        return new i(ObjectAnimator.ofFloat(target, propertyName, values));
    }
}
