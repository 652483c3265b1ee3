/*
 * Fills the stars of a BaseRatingBar one after another for a rating, and bounces the last star
 * when the rating is a whole number. It reads each PartialView's id as its star position and
 * compares that with the rating. Fills are scheduled on a handler, so each call cancels the
 * previous call's pending fills first.
 */
package com.cyvarix.clean.dialog.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;

public class ScaleRatingBar extends BaseRatingBar {

    /**
     * Static, so it is shared by every ScaleRatingBar, and the removal in fillStars clears pending
     * posts for all of them.
     */
    private static Handler handler = new Handler();

    public ScaleRatingBar(Context context) {
        super(context);
    }

    public ScaleRatingBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleRatingBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void fillStars(final float rating) {
        handler.removeCallbacksAndMessages(null);

        // stars up to the rating are filled one after another, 15 ms apart
        int delay = 0;
        for (final PartialView partialView : partialViews) {
            final int id = partialView.getId();
            final double ceil = Math.ceil(rating);
            // Stars past the rounded-up rating are emptied at once and take no place in the
            // sequence; for a rating of 3.5, ceil is 4, so only star 5 of five is emptied here.
            if (id > ceil) {
                partialView.setEmpty();
                continue;
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The star holding the rounded-up rating gets the partial fill: a rating of
                    // 3.5 fills stars 1 to 3 at 15, 30 and 45 ms and half of star 4 at 60 ms.
                    if (id == ceil) {
                        partialView.setPartialFilled(rating);
                    } else {
                        partialView.setFilled();
                    }

                    // Only a whole-number rating equals a star id, so only then does that star
                    // bounce its fill from 0.8 to 1 while its effect layer doubles in size and
                    // fades out, both over 300 ms.
                    if (id == rating) {
                        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1f);
                        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1f);

                        ObjectAnimator objectAnimatorFill = ObjectAnimator.ofPropertyValuesHolder(partialView.getFillView(), scaleXHolder, scaleYHolder);
                        objectAnimatorFill.setInterpolator(new BounceInterpolator());

                        PropertyValuesHolder scaleXHolder2 = PropertyValuesHolder.ofFloat("scaleX", 1f, 2f);
                        PropertyValuesHolder scaleYHolder2 = PropertyValuesHolder.ofFloat("scaleY", 1f, 2f);
                        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);

                        ObjectAnimator objectAnimatorEffect = ObjectAnimator.ofPropertyValuesHolder(partialView.getEffectView(), scaleXHolder2, scaleYHolder2, alphaHolder);
                        objectAnimatorEffect.setInterpolator(new DecelerateInterpolator());

                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.setDuration(300);
                        animatorSet.play(objectAnimatorEffect).with(objectAnimatorFill);
                        animatorSet.start();
                    }
                }
            }, delay += 15);
        }
    }
}
