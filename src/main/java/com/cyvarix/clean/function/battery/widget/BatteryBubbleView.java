/*
 * Releases bubble images that rise from near the bottom of the view to above its top while swaying
 * sideways. Each bubble removes itself when its sway animation ends and then calls
 * BubbleListener.onBubbleRemoved. The view size comes from onSizeChanged, and the bubble's
 * half-size is measured once, from the first bubble's drawable.
 */
package com.cyvarix.clean.function.battery.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Path;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvarix.clean.R;

import java.util.Random;

public class BatteryBubbleView extends RelativeLayout {
  /**
   * Set in onSizeChanged; both stay zero until the view has been laid out.
   */
  private float viewWidth;
  private float viewHeight;
  private float iconHalfWidth;
  private float iconHalfHeight;
  private AnimatorSet animatorSet;
  private BubbleListener completeListener;
  private Context context;

  public BatteryBubbleView(Context context) {
    this(context, null);
  }

  public BatteryBubbleView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BatteryBubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;

    // Zero marks the icon size as not yet measured; addBubble tests it against 0.1.
    iconHalfWidth = 0.0f;
  }

  private ValueAnimator createSwayAnimator(final ImageView icon) {
    // X moves from the centre minus a random offset to the centre plus it, with the offset below a
    // quarter of the width. Example: width 400 gives base 200 and offset in [0, 100).
    float baseX = viewWidth / 2;
    float delta = viewWidth / 2 / 2;
    float offset = (float)Math.random() * delta;

    Random rand = new Random();
    Path path = new Path();
    // The path runs from (0,0) through nine points at x 0.1 to 0.9 with random y in [-0.5, 0.5),
    // then to (1,1). Progress therefore zigzags, can pass outside both endpoints, and always
    // finishes at the right end.
    for (int i = 1; i < 10; i++) {
      float y = rand.nextFloat() - 0.5f;
      float x = i / 10.0f;
      path.lineTo(x, y);
    }
    path.lineTo(1.0f, 1.0f);

    ValueAnimator animator = ObjectAnimator.ofFloat(icon, View.TRANSLATION_X, baseX - offset, baseX + offset);
    animator.setDuration(1000);
    animator.setInterpolator(PathInterpolatorCompat.create(path));
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        // Removal hangs on the sway's end; the rise also lasts 1000 ms, so both have finished by
        // then.
        removeView(icon);
        if (completeListener != null) {
          completeListener.onBubbleRemoved();
        }
      }
    });

    return animator;
  }

  private ValueAnimator createRiseAnimator(final ImageView icon) {
    // The top edge moves from half an icon above the bottom to half an icon above the top.
    // Example: height 300 and half-height 20 give 280 to -20.
    float start = viewHeight - iconHalfHeight;
    float end = -iconHalfHeight;
    ValueAnimator animator = ObjectAnimator.ofFloat(icon, View.TRANSLATION_Y, start, end);
    animator.setDuration(1000);
    animator.setInterpolator(new LinearInterpolator());

    return animator;
  }

  public void addBubble() {
    final ImageView icon = new ImageView(context);
    icon.setImageResource(R.drawable.battery_bubble);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    addView(icon, params);

    // Measured only for the first bubble, while the field is still zero, and reused for all later
    // bubbles.
    if (iconHalfWidth < 0.1f) {
      iconHalfWidth = (float)icon.getDrawable().getIntrinsicWidth() / 2;
      iconHalfHeight = (float)icon.getDrawable().getIntrinsicHeight() / 2;
    }

    ValueAnimator swayAnimator = createSwayAnimator(icon);
    ValueAnimator riseAnimator = createRiseAnimator(icon);

    // Each call replaces the field with a new set, and earlier bubbles keep animating on their own
    // sets.
    animatorSet = new AnimatorSet();
    animatorSet.play(swayAnimator).with(riseAnimator);
    animatorSet.start();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    viewWidth = getWidth();
    viewHeight = getHeight();
  }

  public void setCompleteListener(BubbleListener listener) {
    completeListener = listener;
  }


  public static interface BubbleListener {
    void onBubbleRemoved();
  }
}
