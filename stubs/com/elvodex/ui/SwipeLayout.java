// Stand-in for the swipe launcher SDK's swipe panel (outside SDK): shows the touch state that
// SwipeStateListener reports.
package com.elvodex.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    boolean touching;

    long lastTouchTime;

    public SwipeLayout(Context context) {
        super(context);
    }

    void refresh() {
        setPressed(touching);
    }
}
