/*
 * Computes where on screen to place a popup next to an anchor view. The popup is right-aligned to
 * the screen edge and goes below the anchor unless it would not fit there.
 */
package com.cyvarix.clean.function.appmanager;

import android.content.Context;
import android.view.View;

public class PopupPositionUtils {

    /**
     * calculate popup location relative to the anchor
     * @return location[0: left, 1: top]
     */
    public static int[] calculatePopupLocation(View anchor, View popup) {
        int[] location = new int[2];
        int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        int anchorHeight = anchor.getHeight();
        int deviceHeight = getScreenHeight(anchor.getContext());
        int deviceWidth = getScreenWidth(anchor.getContext());

        // Measuring with UNSPECIFIED in both directions lets the popup report its natural size
        // before it is shown.
        popup.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupHeight = popup.getMeasuredHeight();
        int popupWidth = popup.getMeasuredWidth();

        // Example: a screen 1920 high with an anchor at top 1700 and height 100 leaves 120 below
        // it. A 300-high popup lacks room and goes above, at 1700 - 300 = 1400.
        boolean lacksBottomSpace = (deviceHeight - anchorLocation[1] - anchorHeight) < popupHeight;
        if (lacksBottomSpace) {
            //popup shown above
            location[0] = deviceWidth - popupWidth;
            location[1] = anchorLocation[1] - popupHeight;
        } else {
            //popup shown below
            location[0] = deviceWidth - popupWidth;
            location[1] = anchorLocation[1] + anchorHeight;
        }

        return location;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

}
