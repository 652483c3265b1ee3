/*
 * Converts density-independent pixels to pixels for the given resources' display; at density 2, 8
 * dp gives 16 px.
 */
package com.cyvarix.clean.main.widget;

import android.content.res.Resources;
import android.util.TypedValue;

public class DensityUtils {

    public static float dpToPx(Resources res, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }
}
