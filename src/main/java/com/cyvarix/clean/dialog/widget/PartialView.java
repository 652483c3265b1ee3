/*
 * Draws one star of a rating bar as three stacked 32 dp images centred in the layout, with fill at
 * the bottom, empty above it and an effect layer on top. Each image is a ClipDrawable whose level
 * decides how much of its width shows, so the level methods move the split between the filled and
 * empty parts. getFillView and getEffectView expose the layers so a rating bar can animate them.
 */
package com.cyvarix.clean.dialog.widget;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvarix.clean.main.widget.DensityUtils;

public class PartialView extends RelativeLayout{

    private ImageView emptyView;
    private ImageView fillView;
    private ImageView effectView;

    public PartialView(Context context) {
        super(context);
        initViews();
    }

    public PartialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PartialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        fillView = new ImageView(getContext());
        fillView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        emptyView = new ImageView(getContext());
        emptyView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        effectView = new ImageView(getContext());
        effectView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // All three images share one params object, so they get the same size and centre and line
        // up exactly.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.width  = (int) DensityUtils.dpToPx(getResources(), 32);
        params.height = (int) DensityUtils.dpToPx(getResources(), 32);
        params.addRule(CENTER_IN_PARENT);

        fillView.setLayoutParams(params);
        emptyView.setLayoutParams(params);
        effectView.setLayoutParams(params);

        addView(fillView);
        addView(emptyView);
        addView(effectView);
    }

    public View getEffectView() {
        return effectView;
    }

    public View getFillView() {
        return fillView;
    }

    public void setEffectDrawable(Drawable drawable) {
        // Drawables are wrapped in ClipDrawable so the image level, 0 to 10000, sets how much
        // width shows: fill and effect from the left edge, empty from the right.
        ClipDrawable clipDrawable = new ClipDrawable(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        effectView.setImageDrawable(clipDrawable);
    }

    /**
     * Empty and filled are the two extremes of the same split: fill and effect sit at level 0 or
     * 10000, and empty sits at the opposite level.
     */
    public void setEmpty() {
        fillView.setImageLevel(0);
        effectView.setImageLevel(0);
        emptyView.setImageLevel(10000);
    }

    public void setEmptyDrawable(Drawable drawable) {
        ClipDrawable clipDrawable = new ClipDrawable(drawable, Gravity.RIGHT, ClipDrawable.HORIZONTAL);
        emptyView.setImageDrawable(clipDrawable);
    }

    public void setFilled() {
        fillView.setImageLevel(10000);
        effectView.setImageLevel(10000);
        emptyView.setImageLevel(0);
    }

    public void setFilledDrawable(Drawable drawable) {
        ClipDrawable clipDrawable = new ClipDrawable(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        fillView.setImageDrawable(clipDrawable);
    }

    /**
     * Shows only the fractional part of the rating as filled: 2.5 gives fill and effect 5000 and
     * empty 5000, half each. A whole rating such as 3.0 gives 0, which becomes 10000, so the star
     * is drawn full rather than empty.
     */
    public void setPartialFilled(float rating) {
        int fillLevel = (int) (rating % 1f * 10000f);
        if (fillLevel == 0) {
            fillLevel = 10000;
        }
        fillView.setImageLevel(fillLevel);
        effectView.setImageLevel(fillLevel);
        emptyView.setImageLevel(10000 - fillLevel);
    }
}
