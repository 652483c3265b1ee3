/*
 * Draws a full-screen dimmed overlay that keeps releasing batches of eight icons. Each icon rises
 * from below the bottom edge to just above the top while drifting sideways and swinging. A handler
 * loop adds a batch and reschedules itself every 1.5 s until setHidden sets stopped. Each icon
 * removes itself from the inner container when its 3 s drift ends. Sizes from onSizeChanged feed
 * the start positions. destroy drops the container, and show rebuilds it and restarts the loop.
 */
package com.cyvarix.clean.main.shuffle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvarix.clean.R;
import com.cyvarix.clean.main.widget.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ShuffleView extends RelativeLayout {
    /**
     * Read by ShuffleViewManager and written only by setHidden.
     */
    public boolean visible = false;
    private static final int[] floatingIconIds = new int[]{
            R.drawable.ic_shuffle_float_1,
            R.drawable.ic_shuffle_float_2,
            R.drawable.ic_shuffle_float_3,
            R.drawable.ic_shuffle_float_4,
            R.drawable.ic_shuffle_float_5,
            R.drawable.ic_shuffle_float_6,
            R.drawable.ic_shuffle_float_7,
            R.drawable.ic_shuffle_float_8,
    };
    /**
     * Checked by the spawn runnable; set by setHidden and cleared only by show.
     */
    private boolean stopped;
    private Context context;
    /**
     * Both are zero until the first layout, so a batch spawned earlier starts every icon at x =
     * -iconWidth and y between 0 and 10 half-heights.
     */
    private float width, height;
    private RelativeLayout container;
    /**
     * Bound to the creating thread's looper, so the view must be built on a thread that has one.
     * setHidden empties its whole queue.
     */
    private Handler handler = new Handler(Looper.myLooper());

    public ShuffleView(Context context) {
        super(context);
        this.context = context;
        initLayout(context);
    }

    /**
     * Pivot at the top edge makes the icon swing between -8 and 8 degrees, 200 ms each way, 15
     * times: the 3 s the icon lives, so the batch's set ends with its drift.
     */
    private ValueAnimator createRotateAnimator(ImageView view) {
        view.setPivotY(0);
        ValueAnimator rotateAnimator = ObjectAnimator.ofFloat(view, View.ROTATION, -8, 8);
        rotateAnimator.setDuration(200);
        rotateAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        rotateAnimator.setRepeatCount(14);
        return rotateAnimator;
    }

    private ValueAnimator createDriftAnimator(final ImageView icon, float iconWidth) {
        // For example, width 1000, iconWidth 50 and random 0.5 give a start of 450 and a range of
        // 200, so the icon moves from 250 to 650.
        float startOffSet = (float) Math.random() * width - iconWidth;
        float driftRange = 0.2f * width;
        Random random = new Random();
        Path path = new Path();
        // The path runs from (0,0) through x = 1/3 and 2/3 at random heights in [-0.5, 0.5) to
        // (1,1). The icon therefore swings back past its start before it settles at the right end.
        int step = 3;
        for (int i = 1; i < step; i++) {
            path.lineTo((float) i / step, random.nextFloat() - 0.5f);
        }
        path.lineTo(1f, 1f);
        ValueAnimator animator = ObjectAnimator.ofFloat(icon, View.TRANSLATION_X, startOffSet - driftRange, startOffSet + driftRange);
        animator.setDuration(3000);

        animator.setInterpolator(PathInterpolatorCompat.create(path));
        // Removal keeps the container from filling with finished icons. The null check covers
        // destroy clearing the container while the animation still runs.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (container != null) {
                    container.removeView(icon);
                }

            }
        });
        return animator;
    }

    private void initLayout(Context context) {
        container = new RelativeLayout(context);
        // The container fills the view, inset 16 dp left and right; it is also what getRootView
        // hands out.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        int padding = (int) DensityUtils.dpToPx(context.getResources(), 16);
        layoutParams.setMargins(padding, 0, padding, 0);
        addView(container, layoutParams);
        setBackgroundColor(0xcc000000);
    }

    private ValueAnimator createVerticalAnimator(ImageView icon, float halfIconHeight) {
        Random random = new Random();
        // For example, height 1200 and halfIconHeight 40 give a start between 1200 and 1600. The
        // icon ends at -40, half an icon above the top.
        float startOffSet = random.nextFloat() * (10 * halfIconHeight) + height;
        ValueAnimator animator = ObjectAnimator.ofFloat(icon, View.TRANSLATION_Y, startOffSet, -halfIconHeight);
        animator.setDuration(3000);
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }

    private void addFloatingIcons() {

        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();
        // Each icon sits at the container's top-left corner; only the translation animators
        // position it.
        for (int i = 0; i < floatingIconIds.length; i++) {
            int iconId = floatingIconIds[i];
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconId);

            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            container.addView(icon, layoutParams);

            // iconWidth holds half the intrinsic width, so the drift start is shifted left by half
            // an icon.
            float iconWidth = icon.getDrawable().getIntrinsicWidth() / 2.0f;
            float halfIconHeight = icon.getDrawable().getIntrinsicHeight() / 2.0f;
            animators.add(createDriftAnimator(icon, iconWidth));
            animators.add(createVerticalAnimator(icon, halfIconHeight));
            animators.add(createRotateAnimator(icon));
        }

        // All 24 animators last 3 s, including the rotation at 200 ms × 15, so the whole batch
        // ends at once.
        animatorSet.playTogether(animators);
        animatorSet.start();
    }

    /**
     * Rebuilds the container if destroy() cleared it, and dims again what hiding cleared.
     */
    public void show() {
        if (container == null) {
            initLayout(context);
        }
        setBackgroundColor(0xcc000000);
        setVisibility(VISIBLE);
        stopped = false;
        scheduleNextSpawn();
    }

    /**
     * Any call stops further spawning and drops the pending spawn. visible is the inverse of
     * isHidden, and only hiding clears the dim background.
     */
    public void setHidden(boolean isHidden) {
        stopped = true;
        handler.removeCallbacksAndMessages(null);
        visible = !isHidden;
        if (isHidden) {
            setBackgroundColor(0x00000000);
            setVisibility(View.INVISIBLE);
        } else {
            setBackgroundColor(0xcc000000);
        }
    }

    public void scheduleNextSpawn() {
        // first time spawn immediately
        int delayMillis = container.getChildCount() == 0 ? 0 : 1500;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    addFloatingIcons();
                    scheduleNextSpawn();
                }
            }
        }, delayMillis);
    }

    public void destroy() {
        setHidden(true);
        // Removing all views takes the container and any live icons with it. Nulling the container
        // makes pending drift listeners skip removal and makes show rebuild.
        removeAllViews();
        container = null;
    }

    @Override
    public ViewGroup getRootView() {
        // Returns the inner container rather than the window's root, so callers place content
        // inside the margins; it is null after destroy.
        return container;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = getWidth();
        height = getHeight();
    }
}
