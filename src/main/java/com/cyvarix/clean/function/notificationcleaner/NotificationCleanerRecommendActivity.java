/*
 * Introduces the notification cleaner with a stepped animation and leads the user to grant
 * notification access. onCreate starts playIntroAnimation. The next button calls
 * checkNotificationAccess, which opens the app list if access is already on; otherwise it opens
 * the system access settings and, 500 ms later, the tips overlay with request code 99. For that
 * code, onActivityResult checks access again and, if granted, opens the app list and starts
 * NotificationService. The AnimatorSet is kept in a field so onDestroy can cancel it.
 */
package com.cyvarix.clean.function.notificationcleaner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.R;
import com.cyvarix.clean.BaseActivity;
import com.cyvarix.clean.function.notificationcleaner.service.NotificationService;
import com.cyvarix.clean.main.widget.DensityUtils;
import com.cyvarix.core.notificationcleaner.NotificationCleanManager;

public class NotificationCleanerRecommendActivity extends BaseActivity {

    private AnimatorSet animatorSet;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_recommend);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupActionBar();
        playIntroAnimation();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if(id == android.R.id.home) {
            // Home closes this screen with finish(), while the other notification screens go
            // through navigateBack.
            finish();
        }

        return true;
    }

    private void checkNotificationAccess() {

         if(NotificationCleanManager.getInstance().isNotificationAccessEnabled(this)) {
             // This branch opens the list without starting NotificationService; within this class
             // only onActivityResult starts it.
             startActivity(new Intent(this, NotificationCleanerAppListActivity.class));

         } else {
             NotificationCleanManager.getInstance().openNotificationAccessSettings(this);
             // show the tips overlay once the settings screen is up
             Handler handler = new Handler(Looper.myLooper());
             handler.postDelayed(new Runnable() {
                 @Override
                 public void run() {
                     Intent intent = new Intent(NotificationCleanerRecommendActivity.this, NotificationTipsActivity.class);
                     // Request code 99 routes the overlay's return to onActivityResult.
                     startActivityForResult(intent, 99);
                 }
             }, 500);
         }

    }

    /**
     * The phone mockup grows, then three app icons slide left and fade one by one while the icons
     * below move up. The counter goes 1, 2, 3 with a check mark at each step, and the mockup
     * shrinks back.
     */
    public void playIntroAnimation() {
        animatorSet = new AnimatorSet();
        final RelativeLayout mobileLayout = findViewById(R.id.ll_clean_notification_mobile);
        final ImageView appIcon1 = findViewById(R.id.iv_clean_notification_app_icon1);
        final ImageView appIcon2 = findViewById(R.id.iv_clean_notification_app_icon2);
        final ImageView appIcon3 = findViewById(R.id.iv_clean_notification_app_icon3);
        final TextView titleOne = findViewById(R.id.tv_notificationclean_title1);
        final TextView titleTwo = findViewById(R.id.tv_notificationclean_title2);
        final TextView stepCounter = findViewById(R.id.tv_notification_counter);
        final ImageView check1 = findViewById(R.id.iv_notification_application_check1);
        final ImageView check2 = findViewById(R.id.iv_notification_application_check2);
        final ImageView check3 = findViewById(R.id.iv_notification_application_check3);
        final ImageView check4 = findViewById(R.id.iv_notification_application_check4);

        View nextBtn = findViewById(R.id.btn_notification_next);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                checkNotificationAccess();
            }
        });


        // distance is how far each icon slides left while fading; step is how far the icons below
        // move up after one leaves.
        int distance = (int) DensityUtils.dpToPx(this.getResources(), 164);
        int step = (int) DensityUtils.dpToPx(this.getResources(), 30);

        ObjectAnimator mobileScale = ObjectAnimator.ofPropertyValuesHolder(mobileLayout, new PropertyValuesHolder[]{
                PropertyValuesHolder.ofFloat("scaleX", new float[]{1.0F, 1.2F}),
                PropertyValuesHolder.ofFloat("scaleY", new float[]{1.0F, 1.2F})
        });

        mobileScale.setDuration(500L);
        mobileScale.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Once the mockup has grown, the first title gives way to the second and the
                // counter appears.
                titleOne.setVisibility(View.INVISIBLE);
                titleTwo.setVisibility(View.VISIBLE);
                stepCounter.setVisibility(View.VISIBLE);
            }
        });



        // All three disappear animators share these holders, so each icon fades from 1 to 0 and
        // slides from 0 to -distance.
        PropertyValuesHolder fadeOut = PropertyValuesHolder.ofFloat("alpha", new float[]{1.0F, 0F});
        PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("translationX", new float[]{0F, -distance});
        ObjectAnimator disappearApp1 = ObjectAnimator.ofPropertyValuesHolder(appIcon1, new PropertyValuesHolder[]{
                fadeOut,
                translationX
        });
        disappearApp1.setDuration(500L);
        disappearApp1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                stepCounter.setText(String.valueOf(1));
                check1.setVisibility(View.VISIBLE);
            }
        });



        // After the first icon leaves, icons two and three both rise by one step.
        ObjectAnimator move2 = ObjectAnimator.ofFloat(appIcon2, "translationY", new float[]{0F, -step});
        ObjectAnimator move3 = ObjectAnimator.ofFloat(appIcon3, "translationY", new float[]{0F, -step});

        move2.setDuration(500L);
        move3.setDuration(500L);


        ObjectAnimator disappearApp2 = ObjectAnimator.ofPropertyValuesHolder(appIcon2, new PropertyValuesHolder[]{
                fadeOut,
                translationX
        });
        disappearApp2.setDuration(500L);
        disappearApp2.setStartDelay(250L);


        disappearApp2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                stepCounter.setText(String.valueOf(2));
                check2.setVisibility(View.VISIBLE);
            }
        });



        // Starts at -step, where move3 left icon three, and lifts it to -2·step.
        ObjectAnimator move4 = ObjectAnimator.ofFloat(appIcon3, "translationY", new float[]{-step, -step*2});

        move2.setDuration(500L);
        move3.setDuration(500L);


        ObjectAnimator disappearApp3 = ObjectAnimator.ofPropertyValuesHolder(appIcon3, new PropertyValuesHolder[]{
                fadeOut,
                translationX
        });
        disappearApp3.setDuration(500L);
        disappearApp3.setStartDelay(250L);

        disappearApp3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                stepCounter.setText(String.valueOf(3));
                check3.setVisibility(View.VISIBLE);
                // The third step also reveals the fourth check mark.
                check4.setVisibility(View.VISIBLE);
            }
        });



        ObjectAnimator mobileRestore = ObjectAnimator.ofPropertyValuesHolder(mobileLayout, new PropertyValuesHolder[]{
                PropertyValuesHolder.ofFloat("scaleX", new float[]{1.2F, 1.0F}),
                PropertyValuesHolder.ofFloat("scaleY", new float[]{1.2F, 1.0F})
        });

        mobileRestore.setDuration(500L);
        mobileRestore.setStartDelay(250L);



        // Each line links one step to the next: mobileScale, disappearApp1, move2, disappearApp2,
        // move4, disappearApp3, mobileRestore. move3 plays with move2.
        animatorSet.play(mobileScale).before(disappearApp1);
        animatorSet.play(disappearApp1).before(move2);
        animatorSet.play(move2).with(move3);
        animatorSet.play(move2).before(disappearApp2);
        animatorSet.play(disappearApp2).before(move4);
        animatorSet.play(move4).before(disappearApp3);
        animatorSet.play(disappearApp3).before(mobileRestore);

        // setDuration on the set gives every child 250 ms, replacing the 500 ms values above,
        // while start delays stay. Timeline in ms: grow 0–250, disappear1 250–500, move2/move3
        // 500–750, disappear2 1000–1250, move4 1250–1500, disappear3 1750–2000, restore 2250–2500.
        animatorSet.setDuration(250L);
        animatorSet.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Access is checked again, because returning from the overlay does not by itself mean
        // access was granted.
        if(requestCode == 99) {

            if(NotificationCleanManager.getInstance().isNotificationAccessEnabled(this)) {
                startActivity(new Intent(this, NotificationCleanerAppListActivity.class));
                startService(new Intent(this, NotificationService.class));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the chain if the screen closes mid-animation.
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
    }
}
