/*
 * Fades the toolbar background in as the content scrolls. attachActivity captures the toolbar, a
 * scroll threshold and the base colour. onScrollChanged turns the vertical offset into an alpha
 * from 0 to 255 that is fully opaque at the threshold. Until attachActivity gets a non-null
 * activity, scrolling only does the default work.
 */
package com.cyvarix.clean.function.cpu;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

import com.google.android.gms.R;

public class StatusNestedScrollView extends NestedScrollView {

    private Activity activity;
    private Toolbar toolbar;
    private int scrollThreshold;
    private int toolbarColor;

    public StatusNestedScrollView(Context context) {
        super(context);
    }

    public StatusNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void attachActivity(Activity activity) {
        if (activity != null) {
            this.activity = activity;
            toolbar = this.activity.findViewById(R.id.toolbar);
            // Twice the toolbar height as measured at the moment of this call.
            scrollThreshold = toolbar.getMeasuredHeight() * 2;
            toolbarColor = this.activity.getResources().getColor(R.color.status_toolbar);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (activity == null) {
            return;
        }

        int alpha = 0xFF;
        // With a 56 px toolbar the threshold is 112. Then t = 56 gives alpha 127, and anything
        // past 112 is clamped to 255.
        alpha = (int) (((float) t / scrollThreshold) * alpha);
        if (alpha > 0xFF) {
            alpha = 0xFF;
        } else if (alpha < 0) {
            alpha = 0;
        }

        if (toolbar != null) {
            /**
             * The A R G B format is like:
             * | 8 bits| 8 bits| 8 bits| 8 bits|
             * | alpha |  red  | green | blue  |
             */
            // Put the scroll alpha into the top 8 bits and combine it with the toolbar color.
            int color = 0x00FFFFFF | (alpha << 24);
            // The AND keeps the toolbar colour's RGB and takes the lower of its own alpha and the
            // scroll alpha.
            color = color & toolbarColor;
            toolbar.setBackgroundColor(color);
        }
    }
}
