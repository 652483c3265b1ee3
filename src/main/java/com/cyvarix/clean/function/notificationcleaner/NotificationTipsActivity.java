/*
 * Shows a tips overlay with its own window animation. An arrow slides 25 dp to the right over 2000
 * ms; when it stops, the icon changes to the switch-on image. It extends plain Activity rather
 * than BaseActivity, so no toolbar is set up here.
 */
package com.cyvarix.clean.function.notificationcleaner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.R;
import com.cyvarix.clean.main.widget.DensityUtils;

public class NotificationTipsActivity extends Activity {

    private ImageView iconView;
    private ImageView arrowView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_tips);
        final Window window = getWindow();
        // Keeps the soft keyboard hidden whenever this window is shown.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        window.setWindowAnimations(R.style.TipsWindowAnimation);
        arrowView = findViewById(R.id.iv_tips_arrow);
        iconView = findViewById(R.id.iv_notification_icon);
        animateArrow();
    }

    private void animateArrow() {

        int distance = (int) DensityUtils.dpToPx(this.getResources(), 25);
        ObjectAnimator animator = ObjectAnimator.ofFloat(arrowView, "translationX", 0F, distance);
        animator.setDuration(2000L);
        animator.start();
        // Adding the listener after start() still works, because the end callback arrives 2000 ms
        // later.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Drawable drawable = NotificationTipsActivity.this.getResources().getDrawable(R.drawable.notification_tips_switch_on);
                iconView.setImageDrawable(drawable);
            }
        });
    }

}
