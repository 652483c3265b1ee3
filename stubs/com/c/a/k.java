// Shim under the obfuscated name of NineOldAndroids' PropertyValuesHolder; hands on to
// android.animation.PropertyValuesHolder.
package com.c.a;

import android.animation.PropertyValuesHolder;

public class k {
    final PropertyValuesHolder holder;

    private k(PropertyValuesHolder holder) {
        this.holder = holder;
    }

    /** ofFloat(String, float...). */
    public static k a(String propertyName, float... values) {
        return new k(PropertyValuesHolder.ofFloat(propertyName, values));
    }
}
