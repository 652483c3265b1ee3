/*
 * Sets a layout animation in the XML constructor, so every row slides up from one row-height below
 * and fades in.
 */
package com.cyvarix.clean.function.clean.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

/**
 * A RecyclerView whose rows slide up and fade in one after another when the list first lays out.
 */
public class AniRecycleView extends RecyclerView {

    public AniRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        AnimationSet entry = new AnimationSet(true);
        // Relative to each row's own size: from 1 (one full height down) to 0 on Y, with no X
        // movement.
        entry.addAnimation(new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1,
                TranslateAnimation.RELATIVE_TO_SELF, 0));
        entry.addAnimation(new AlphaAnimation(0, 1));
        entry.setDuration(300);
        // A 0.2 delay on a 300 ms animation starts each row 60 ms after the one before.
        setLayoutAnimation(new LayoutAnimationController(entry, 0.2f));
    }
}
