/*
 * Drives the main screen of MainActivity. It binds the views, runs looping decorative animations,
 * and shows the health-score percent, the junk size and the cool-down result. It also reflects the
 * purchase-based pro state and turns clicks into launches of feature activities. initViews must
 * run first, because it assigns the preference and cleaner singletons, registers with EventBus and
 * starts billing, and setupMenu, refreshState and the event handlers use all of these. Score, scan
 * and notification-count changes arrive as EventBus events on the main thread. Results of launched
 * screens come back through handleActivityResult by request code, and release undoes the
 * registration and stops the loops.
 */
package com.cyvarix.clean.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.analytics.EventTracker;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.cyvarix.clean.R;
import com.cyvarix.clean.dialog.RecommendVideoDialog;
import com.cyvarix.clean.dialog.StorageNotEnoughDialog;
import com.cyvarix.clean.dialog.UpdateDialog;
import com.cyvarix.clean.function.appmanager.AppManagerActivity;
import com.cyvarix.clean.function.battery.BatterySaveActivity;
import com.cyvarix.clean.function.bigfile.BigFileActivity;
import com.cyvarix.clean.function.clean.CleanActivity;
import com.cyvarix.clean.function.clean.reset.AppResetActivity;
import com.cyvarix.clean.function.cpu.CPUCoolActivity;
import com.cyvarix.clean.function.cpu.CoolParaBean;
import com.cyvarix.clean.function.notificationcleaner.NotificationCleanerAppListActivity;
import com.cyvarix.clean.function.notificationcleaner.NotificationCleanerRecommendActivity;
import com.cyvarix.clean.function.removeads.RemoveAdsActivity;
import com.cyvarix.clean.function.removeads.billing.BillingManager;
import com.cyvarix.clean.function.setting.SettingActivity;
import com.cyvarix.clean.main.home.HomeFeatureAdapter;
import com.cyvarix.clean.main.shuffle.ShuffleViewManager;
import com.cyvarix.clean.main.widget.CircleView;
import com.cyvarix.clean.main.widget.DensityUtils;
import com.sothree.slidinguppanel.ScrollableViewHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.cyvarix.clean.utils.NavigationHelper;
import com.cyvarix.core.clean.JunkCleaner;
import com.cyvarix.core.clean.event.CleanProgressEvent;
import com.cyvarix.core.notificationcleaner.NotificationCleanManager;
import com.cyvarix.core.notificationcleaner.data.NotificationCleanStore;
import com.cyvarix.core.notificationcleaner.event.AppMarker;
import com.cyvarix.core.notificationcleaner.event.AppRecord;
import com.cyvarix.core.notificationcleaner.event.NameCount;
import com.cyvarix.core.notificationcleaner.event.NameHolder;
import com.cyvarix.core.prefs.SettingsPrefs;
import com.cyvarix.core.prefs.SizeFormat;
import com.cyvarix.core.prefs.SystemInfo;
import com.cyvarix.core.score.HealthScoreManager;
import com.cyvarix.core.score.ScoreEvent;
import com.cyvarix.publisher.AdConfig;
import com.cyvarix.publisher.AdManager;
import com.cyvarix.publisher.events.AdLoadedEvent;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主活动控制类
 */
public class MainHomeController implements View.OnClickListener {
    /**
     * These menu items and the pro button are null until setupMenu runs; refreshState checks
     * proButton before touching the promo and shuffle items, which setupMenu assigns in the same
     * call.
     */
    private MenuItem proMenuItem;
    private MenuItem promoMenuItem;
    private MenuItem shuffleMenuItem;
    private ImageView boostImage;
    private ImageView scanFinishedImage;
    private TextView percentText;
    private TextView sizeText;
    private TextView unitText;
    private LinearLayout resultLayout;
    private FrameLayout roundShapeLayout;
    private FrameLayout coolingLayout;
    private CircleView outerCircle;
    private CircleView middleCircle;
    private CircleView innerCircle;
    private ImageView bigCircleImage;
    private ImageView arrowImage;
    private ImageView coolingFanImage;
    private TextView cooledTempText;
    private TextView stateText;
    /**
     * Only one percent animation is kept at a time; animateProgress cancels and drops the previous
     * one before building the next.
     */
    private ValueAnimator progressAnimator;
    /**
     * Assigned only when checkForUpdate finds a remote version newer than both 43 and the last
     * stored one.
     */
    private UpdateDialog updateDialog;
    private ImageButton proButton;
    private RelativeLayout coolSuccessLayout;
    /**
     * Becomes non-null once the recommend dialog is shown, which keeps showRecommendDialog from
     * showing it again while this controller lives.
     */
    private RecommendVideoDialog recommendDialog;
    private MainActivity activity;
    private ViewGroup adLayout;
    private ImageView pulseImage;
    private LinearLayout rateLayout;
    private LinearLayout proLayout;
    private ImageView proImage;
    private TextView removeAdsText;
    private com.bralavo.ad.appwall.loader.AppwallLauncher appWall;
    /**
     * Created lazily on the first shuffle; back-key handling, stopWork and the shuffle ad event
     * all depend on whether it exists and is shown.
     */
    private ShuffleViewManager shuffleManager;
    private SettingsPrefs prefs;
    private JunkCleaner junkCleaner;
    private TextView cooledContentText;
    /**
     * Counts ScoreEvents since checkLastClean last reset it; when a percent animation ends with
     * the count at exactly 3, the final state text is chosen and the update check runs.
     */
    private int scoreEventCount;
    private NotificationCleanStore notificationStore;
    /**
     * The four loop animators below are started in initViews and cancelled in release.
     */
    private AnimatorSet pulseAnimatorSet;
    private AnimatorSet wobbleAnimatorSet;
    private ObjectAnimator arrowAnimator;
    private AnimatorSet circleAnimatorSet;
    private HomeFeatureAdapter featureAdapter;
    /**
     * Value shown by the feature list; seeded in initViews, reread by NotificationCountTask and
     * adjusted by the notification events.
     */
    private int notificationCount;
    private BillingManager billingManager;
    /**
     * Read only by the rate entry's click: when true that click does nothing.
     */
    public boolean appWallAd;

    /**
     * 修改ProState
     *
     * @param pro
     */
    void setProState(boolean pro) {
        // Visibility is swapped only when it differs from the target, so repeated calls leave the
        // layout as it is but still reset the label; pro shows the pro image and hides the pro
        // layout, non-pro does the reverse.
        if (pro) {
            if (this.proImage.getVisibility() != View.VISIBLE) {
                this.proImage.setVisibility(View.VISIBLE);
                this.proLayout.setVisibility(View.GONE);
            }
            this.removeAdsText.setText(this.activity.getString(R.string.pro_premium));
        } else {
            if (this.proImage.getVisibility() == View.VISIBLE) {
                this.proImage.setVisibility(View.GONE);
                this.proLayout.setVisibility(View.VISIBLE);
            }
            this.removeAdsText.setText(this.activity.getString(R.string.pro_remove_ads));
        }
    }

    /**
     * 创建主页控制器
     *
     * @param activity
     */
    MainHomeController(MainActivity activity) {
        // Only the activity is stored here; every view lookup happens later in initViews.
        this.activity = activity;
    }

    /**
     * Builds one animator that slides the view 80 pixels down while fading it from opaque to
     * transparent; the view is made visible only when the animation really starts, after its
     * delay, so it can stay hidden until then.
     */
    private ObjectAnimator createFadeOutAnimator(final View view, long duration, long startDelay) {
        PropertyValuesHolder propertyValuesHolder = PropertyValuesHolder.ofFloat("translationY", 0, 80);
        PropertyValuesHolder propertyValuesHolder2 = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);

        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                propertyValuesHolder, propertyValuesHolder2);
        objectAnimator.setDuration(duration);
        objectAnimator.setStartDelay(startDelay);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                view.setVisibility(View.VISIBLE);
            }
        });
        return objectAnimator;
    }

    /**
     * 创建FLOAT动画
     */
    private ObjectAnimator createFloatAnimator(View view, String propertyName, float from, float to, long duration, long delay) {
        // Used for every wobble segment; the delay is applied before the segment's own duration,
        // which the wobble timing relies on.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, propertyName, from, to);
        animator.setInterpolator(new LinearInterpolator());
        animator.setStartDelay(delay);
        animator.setDuration(duration);
        return animator;
    }

    private ObjectAnimator createPulseAnimator(final View view, String propertyName, long delay) {
        // The four keyframes are spaced evenly over 4000 ms, about 1333 ms per step; with REVERSE
        // every other pass runs the keyframes backwards, from 0.95 through 1 and 1.05 back to 1.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, propertyName, 1, 1.05f, 1, 0.95f);

        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);//1→1.05→1→0.95 往返重复
        animator.setDuration(4000);
        animator.setStartDelay(delay);

        return animator;
    }

    /**
     * 显示大小
     *
     * @param sizef
     */
    private void showSize(float sizef) {
        // formatSizeParts splits the size into a number part and a unit part with at most one
        // decimal; showing the result layout hides the scan-finished image, the opposite of the
        // recently-cleaned branch in updateStorageState.
        String[] arr = SizeFormat.formatSizeParts(sizef, "#0.#");
        this.scanFinishedImage.setVisibility(View.GONE);
        this.resultLayout.setVisibility(View.VISIBLE);
        this.sizeText.setText(arr[0]);
        this.unitText.setText(arr[1]);
    }

    /**
     * Animates the percent text to end. Targets below 100 continue from the number already shown,
     * so successive score events read as one moving figure; a target of exactly 100 counts from 0.
     */
    private void animateProgress(final int end, long duration) {
        int start = 0;
        // Listeners are removed before cancel so the old animation's end handler cannot apply
        // state logic for an outdated target.
        if (this.progressAnimator != null) {
            this.progressAnimator.removeAllListeners();
            this.progressAnimator.cancel();
            this.progressAnimator = null;
        }
        // Empty text keeps the start at 0, while non-numeric text falls back to 30. Example: shown
        // "42" with end 80 animates 42→80; shown "abc" with end 80 animates 30→80.
        if (end < 100) {
            String text = this.percentText.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                start = 30;
                try {
                    start = Integer.parseInt(text);
                } catch (Exception e) {
                }
            }
        }
        this.progressAnimator = ValueAnimator.ofInt(start, end);
        this.progressAnimator.setInterpolator(new LinearInterpolator());
        this.progressAnimator.setDuration(duration);
        this.progressAnimator.start();
        this.progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = ((Integer) animation.getAnimatedValue()).intValue();
                MainHomeController.this.percentText.setText(String.valueOf(value));
            }
        });
        this.progressAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only the third score event's animation settles the state: an end below 95 shows
                // the can-optimize text, 95 or more the good text, and then the remote update
                // check runs. Example: a third score of 88 shows can-optimize and calls
                // checkForUpdate.
                if (MainHomeController.this.scoreEventCount == 3) {
                    if (end < 95) {
                        MainHomeController.this.stateText.setText(R.string.main_state_can_optimize);
                    } else {
                        MainHomeController.this.stateText.setText(R.string.main_good_state);
                    }
                    MainHomeController.this.checkForUpdate();
                }
                // A target of 100 sets the good state whatever the event count is; checkLastClean
                // uses this target when a main clean happened within the last five minutes.
                if (end == 100) {
                    MainHomeController.this.stateText.setText(R.string.main_good_state);
                }
            }
        });
    }

    /**
     * 系统降温
     *
     * @param paraBean
     */
    @SuppressLint("SetTextI18n")
    private void animateCoolResult(final CoolParaBean paraBean) {
        // Plays the cool-down result from the data returned by the CPU cooling screen. The fan
        // finishes its remaining turn, two rings fade out and the temperature counts down. The
        // success banner then grows in, and the overlay hides three seconds after that.
        this.coolingLayout.setVisibility(View.VISIBLE);
        // The unit follows the returned fahrenheit flag and is appended to every temperature
        // shown.
        final String unit = paraBean.fahrenheit ? "℉" : "℃";

        ObjectAnimator fanRotationAnim = ObjectAnimator.ofFloat(this.coolingFanImage, "rotation",
                (float) paraBean.fanAngle, 360f);

        // The duration scales with the part of the turn still left: fanAngle 90 gives 8000 × (1 −
        // 0.25) = 6000 ms, and fanAngle 0 gives the full 8000 ms. handleActivityResult calls this
        // only for angles below 300, where the result stays above 1333 ms.
        long rotationDuration = (long) (8000f * (1 - ((float) paraBean.fanAngle) / 360f));
        fanRotationAnim.setDuration(rotationDuration);
        fanRotationAnim.setInterpolator(new LinearInterpolator());

        // Each ring's duration is cut by its start delay so it ends with the fan. A 6000 ms
        // rotation gives 5700 ms after 300 ms and 5500 ms after 500 ms. If the rotation is no
        // longer than the delay, the full rotation time is used instead.
        ObjectAnimator circleFirstAnim = createFadeOutAnimator(this.activity.findViewById(R.id.iv_cooling_ring_1),
                rotationDuration - 300 > 0 ? rotationDuration - 300 : rotationDuration, 300);
        ObjectAnimator circleSecondAnim = createFadeOutAnimator(this.activity.findViewById(R.id.iv_cpu_ring_2),
                rotationDuration - 500 > 0 ? rotationDuration - 500 : rotationDuration, 500);

        // Counts from the start temperature to current minus reduced over 7000 ms after 500 ms,
        // ending at 7500 ms whatever the fan duration; for example, start 45, current 45 and
        // reduced 6 count 45→39.
        ValueAnimator tempTextAnim = ValueAnimator.ofInt(paraBean.startTemperature,
                paraBean.currentTemperature - paraBean.reducedTemperature);
        tempTextAnim.setInterpolator(new LinearInterpolator());
        tempTextAnim.setDuration(7000);
        tempTextAnim.setStartDelay(500);
        tempTextAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                int temp = ((Integer) animation.getAnimatedValue()).intValue();
                MainHomeController.this.cooledTempText.setText(temp + unit);
            }
        });
        // The localized reduced-by sentence is filled in only once the count-down ends.
        tempTextAnim.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                MainHomeController.this.cooledContentText.setText(String.format(MainHomeController.this.activity.getString(R.string.main_reduced_content), Integer.valueOf(paraBean.reducedTemperature)) + unit);
            }
        });

        // The pivot is placed 146 dp from the view's left edge, converted to pixels, so the
        // horizontal scale grows out from that point rather than from the centre.
        this.coolSuccessLayout.setPivotX(DensityUtils.dpToPx(this.activity.getResources(), 146));
        ObjectAnimator resultAnim = ObjectAnimator.ofFloat(this.coolSuccessLayout, "scaleX", 0, 1);
        resultAnim.setDuration(800);
        resultAnim.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The cool-down time is stored only after the banner finishes; the overlay then
                // hides 3000 ms later on this thread's looper.
                SettingsPrefs.getInstance().putLong("last_cool_down_time", System.currentTimeMillis());
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    public void run() {
                        MainHomeController.this.coolingLayout.setVisibility(View.GONE);
                    }
                }, 3000);
            }

            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                MainHomeController.this.coolSuccessLayout.setVisibility(View.VISIBLE);
            }
        });
        // The fan, both rings and the count-down start together; the banner waits for the
        // count-down to end, so it appears at about 7500 ms.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(fanRotationAnim).with(circleFirstAnim).with(circleSecondAnim).with(tempTextAnim);
        animatorSet.play(resultAnim).after(tempTextAnim);
        animatorSet.start();
    }

    /**
     * 检查上次清理
     */
    private void checkLastClean() {
        // Resetting the counter starts a new round of three ScoreEvents before the final state
        // text is chosen.
        this.scoreEventCount = 0;
        long lastMainClean = this.prefs.getLong("last_main_clean", 0);
        // 300000 ms is five minutes. A main clean that recent animates straight to 100 and skips
        // the scan; otherwise the percent climbs to 25 while the health scan runs, and the scan's
        // ScoreEvents move it further.
        if (System.currentTimeMillis() - lastMainClean < 300000) {
            animateProgress(100, 3000);
            return;
        }
        animateProgress(25, 2500);
        HealthScoreManager.getInstance().startScan(this.activity);
    }

    /**
     * 更新存储状态
     */
    private void updateStorageState() {
        // A recent clean shows the finished image instead of a size, and a ready or recently ready
        // scan shows its total. Otherwise a new scan starts and the size arrives later through
        // CleanProgressEvent.
        if (this.junkCleaner.wasCleanedRecently()) {
            this.resultLayout.setVisibility(View.GONE);
            this.scanFinishedImage.setVisibility(View.VISIBLE);
            return;
        }
        if (this.junkCleaner.isRecentScanReady() || this.junkCleaner.isScanReady()) {
            showSize(this.junkCleaner.getTotalSize());
        } else {
            this.junkCleaner.startScan();
        }
    }

    /**
     * 箭头来回运动
     */
    private void startArrowBounce() {
        // Moves the arrow between −10 and 10 pixels every 800 ms without end; the animator is kept
        // so release can cancel it.
        ObjectAnimator backMovingAnim = ObjectAnimator.ofFloat(this.arrowImage, "translationY", -10, 10);
        backMovingAnim.setRepeatMode(ValueAnimator.REVERSE);
        backMovingAnim.setRepeatCount(ValueAnimator.INFINITE);
        backMovingAnim.setDuration(800);
        backMovingAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        backMovingAnim.start();
        this.arrowAnimator = backMovingAnim;
    }

    /**
     * 环形滚动
     */
    private void startRingPulse() {
        // 缩放
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(this.pulseImage, "scaleX", 1, 1.3f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(this.pulseImage, "scaleY", 1, 1.3f);
        // 透明变化
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this.pulseImage, "alpha", 1, 0);
        // Grows the ring to 1.3 times while fading it out over 1200 ms after a 3000 ms delay;
        // restarting on end repeats the delay, so each cycle takes 4200 ms.
        this.pulseAnimatorSet = new AnimatorSet();
        this.pulseAnimatorSet.setDuration(1200);
        this.pulseAnimatorSet.setStartDelay(3000);
        this.pulseAnimatorSet.play(scaleXAnim).with(scaleYAnim).with(alphaAnim);
        this.pulseAnimatorSet.start();
        // Cancel also reports an end, so this flag tells a normal end from a cancelled one; only a
        // normal end restarts the set, and release removes this listener before cancelling.
        this.pulseAnimatorSet.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                this.cancelled = false;
            }

            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                this.cancelled = true;
            }

            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!this.cancelled) {
                    MainHomeController.this.pulseAnimatorSet.start();
                }
            }
        });
    }

    /**
     * 开始圆形动画
     */
    private void startCircleAnimation() {
        // The three circles share a 4000 ms breathing cycle but start 0, 750 and 1500 ms apart, so
        // they swell out of step; the outer and inner circles scale horizontally and the middle
        // one vertically, while their frame turns once every 20000 ms.
        ObjectAnimator xAnimator = createPulseAnimator(this.outerCircle, "scaleX", 0);
        ObjectAnimator yAnimator = createPulseAnimator(this.middleCircle, "scaleY", 750);
        ObjectAnimator scaleXAnimator = createPulseAnimator(this.innerCircle, "scaleX", 1500);
        ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(this.roundShapeLayout, View.ROTATION, 0, 360);
        rotationAnim.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnim.setRepeatMode(ValueAnimator.RESTART);
        rotationAnim.setInterpolator(new LinearInterpolator());
        rotationAnim.setDuration(20000);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(xAnimator).with(yAnimator).with(scaleXAnimator).with(rotationAnim);
        animatorSet.start();
        this.circleAnimatorSet = animatorSet;
    }

    private void startIconWobble() {
        // Ten segments on one image form a 12000 ms loop. From 0–4000 ms x moves −30→30 as scaleX
        // shrinks to 0.95 in the second half. From 4000–6000 ms x returns to 0, y rises to −30 and
        // scaleX recovers. From 6000–10000 ms y moves −30→30 as scaleY shrinks in the second half.
        // From 10000–12000 ms y returns to 0, x goes to −30 and scaleY recovers.
        ObjectAnimator tr1 = createFloatAnimator(this.bigCircleImage, "translationX", -30, 30, 4000, 0);
        ObjectAnimator sx1 = createFloatAnimator(this.bigCircleImage, "scaleX", 1, 0.95f, 2000, 2000);
        ObjectAnimator ty1 = createFloatAnimator(this.bigCircleImage, "translationY", 0, -30, 2000, 0);
        ObjectAnimator tx2 = createFloatAnimator(this.bigCircleImage, "translationX", 30, 0, 2000, 0);
        ObjectAnimator sx2 = createFloatAnimator(this.bigCircleImage, "scaleX", 0.95f, 1, 2000, 0);
        ObjectAnimator ty2 = createFloatAnimator(this.bigCircleImage, "translationY", -30, 30, 4000, 0);
        ObjectAnimator sy1 = createFloatAnimator(this.bigCircleImage, "scaleY", 1, 0.95f, 2000, 2000);
        ObjectAnimator ty3 = createFloatAnimator(this.bigCircleImage, "translationY", 30, 0, 2000, 0);
        ObjectAnimator tx3 = createFloatAnimator(this.bigCircleImage, "translationX", 0, -30, 2000, 0);
        ObjectAnimator sy2 = createFloatAnimator(this.bigCircleImage, "scaleY", 0.95f, 1, 2000, 0);
        this.wobbleAnimatorSet = new AnimatorSet();
        // Each after() is tied to the segment that ends last in the previous group, including its
        // 2000 ms delay, which makes each group start exactly when the previous one ends.
        this.wobbleAnimatorSet.play(tr1).with(sx1);
        this.wobbleAnimatorSet.play(ty1).with(tx2).with(sx2).after(sx1);
        this.wobbleAnimatorSet.play(ty2).with(sy1).after(sx2);
        this.wobbleAnimatorSet.play(ty3).with(tx3).with(sy2).after(sy1);
        this.wobbleAnimatorSet.start();
        // Uses the same cancel-flag pattern as the ring pulse: a normal end restarts the whole
        // loop, while a cancel stops it.
        this.wobbleAnimatorSet.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                this.cancelled = false;
            }

            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                this.cancelled = true;
            }

            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!this.cancelled) {
                    MainHomeController.this.wobbleAnimatorSet.start();
                }
            }
        });
    }

    /**
     * 弹跳过后开始清理
     */
    private void startCleanAfterBounce() {
        // Bounces the big circle from 0.8 to full size in 300 ms and opens the main clean screen
        // only when the bounce ends.
        PropertyValuesHolder sx = PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1);
        PropertyValuesHolder sy = PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1);

        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(this.bigCircleImage, sx, sy);
        objectAnimator.setInterpolator(new BounceInterpolator());
        objectAnimator.setDuration(300);
        objectAnimator.start();
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                MainHomeController.this.activity.startActivity(new Intent(MainHomeController.this.activity, MainCleanActivity.class));
            }
        });
    }

    /**
     * 运行调整
     */
    private void runShuffle() {
        // Stores today's month-day as the last shuffle date, which isShuffleDue compares against.
        if (this.shuffleManager == null) {
            this.shuffleManager = new ShuffleViewManager(this.activity);
        }
        this.shuffleManager.show();
        String today = new SimpleDateFormat("MM-dd", Locale.getDefault()).format(new Date());
        this.prefs.putString("shuffle_date", today);
    }

    /**
     * A shuffle is due whenever the stored month-day differs from today's, including when nothing
     * is stored yet.
     */
    private boolean isShuffleDue() {
        String today = new SimpleDateFormat("MM-dd", Locale.getDefault()).format(new Date());
        String lastDate = this.prefs.getString("shuffle_date", "");
        return !TextUtils.equals(today, lastDate);
    }

    /**
     * 检查更新
     */
    private void checkForUpdate() {
        // The default version_code of 43 equals the value the check below must exceed, so without
        // a fetched value no update dialog appears.
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        Map<String, Object> dfm = new HashMap<>();
        dfm.put("version_code", 43);
        dfm.put("update_log", "- fixed known bugs\\n - polish ui");
        dfm.put("url", "com.super.security.clean.speed.boost.master");
        remoteConfig.setDefaults(dfm);
        // Runs only on a successful fetch; a failed fetch shows neither the update dialog nor the
        // recommend dialog.
        remoteConfig.fetch().addOnSuccessListener(new OnSuccessListener() {
            // 检查版本
            public void checkVersion(Void aVoid) {
                remoteConfig.activateFetched();
                // Fetched values are activated before reading; a version_code that is not an
                // integer makes parseInt throw NumberFormatException.
                int version = Integer.parseInt(remoteConfig.getString("version_code"));
                String log = remoteConfig.getString("update_log");
                String url = remoteConfig.getString("url");
                int lastVersion = SettingsPrefs.getInstance().getInt("last_firebase_version_code", 0);
                // The dialog needs a remote version above 43 and above the stored one. Remote 45
                // with stored 44 shows it; remote 45 with stored 45 falls through to the recommend
                // dialog.
                if (43 < version && version > lastVersion) {
                    MainHomeController.this.updateDialog = new UpdateDialog(MainHomeController.this.activity, log, url, version);
                    MainHomeController.this.updateDialog.setCancelable(true);
                    MainHomeController.this.updateDialog.setCanceledOnTouchOutside(false);
                    MainHomeController.this.updateDialog.show();
                    return;
                }
                MainHomeController.this.showRecommendDialog();
            }

            @Override
            public void onSuccess(Object aVoid) {
                checkVersion((Void) aVoid);
            }
        });
    }

    /**
     * 显示推荐对话框
     */
    private void showRecommendDialog() {
        // Shows the dialog at most once per controller and only while the stored flag is unset;
        // back and outside touches cannot dismiss it.
        if (!this.prefs.getBoolean("have_showed_recommend_video", false) && this.recommendDialog == null) {
            this.recommendDialog = new RecommendVideoDialog(this.activity);
            this.recommendDialog.setCancelable(false);
            this.recommendDialog.show();
        }
    }

    /**
     * 初始化计费
     */
    private void initBilling() {
        // Purchase updates decide the pro state; nothing is done when setup finishes.
        this.billingManager = new BillingManager(this.activity, new BillingManager.BillingListener() {
            @Override
            public void onBillingClientSetupFinished() {
            }

            @Override
            public void onPurchasesUpdated(List<Purchase> list) {
                boolean isPro = false;
                // Any purchase with one of the three subscription SKUs turns pro on: ads are
                // disabled, the ad layout is hidden and the pro flag is stored if not already set.
                // A list with none of these SKUs, or an empty list, clears the pro state.
                if (list.size() > 0) {
                    for (Purchase purchase : list) {
                        switch (purchase.getSku()) {
                            case "pro_one_month":
                            case "pro_three_month":
                            case "pro_one_year":
                                isPro = true;
                                AdManager.getInstance().setPro(true);
                                if (MainHomeController.this.adLayout != null) {
                                    MainHomeController.this.adLayout.setVisibility(View.GONE);
                                }
                                if (!MainHomeController.this.prefs.getBoolean("is_pro", false)) {
                                    MainHomeController.this.prefs.putBoolean("is_pro", true);
                                }
                                break;
                        }
                    }
                    if (!isPro) {
                        MainHomeController.this.clearProState();
                        return;
                    }
                    return;
                }
                MainHomeController.this.clearProState();
            }
        });
    }

    /**
     * 清除PRO 状态
     */
    private void clearProState() {
        // The pro button and layout are reset only if the stored flag was true, so a user who was
        // never pro sees no UI change; the flag and the ad manager are set to non-pro every time.
        if (this.prefs.getBoolean("is_pro", false)) {
            if (this.proButton != null) {
                this.proButton.setImageResource(R.drawable.ic_pro_off);
            }
            setProState(false);
        }
        this.prefs.putBoolean("is_pro", false);
        AdManager.getInstance().setPro(false);
    }

    /**
     * 初始化视图
     */
    void initViews() {
        // Registers this controller as a subscriber; release undoes it. EventBus throws if the
        // same subscriber is registered twice, so a second initViews needs a release in between.
        initBilling();
        EventBus.getDefault().register(this);
        this.notificationStore = NotificationCleanStore.getInstance();
        this.appWall = new com.bralavo.ad.appwall.loader.AppwallLauncher(this.activity, "YOUR_APPWALL_PLACEMENT_ID");
        // 初始化偏好设置-单例模式
        this.prefs = SettingsPrefs.getInstance();
        // 初始化清理器-单例模式
        this.junkCleaner = JunkCleaner.getInstance();
        // 首页滑动面板布局-里面嵌套了 内容面板
        final SlidingUpPanelLayout slidingPanel = this.activity.findViewById(R.id.home_sliding_layout);
        // 状态描述
        this.stateText = this.activity.findViewById(R.id.tv_clean_cooling_des);
        // 箭头
        this.arrowImage = this.activity.findViewById(R.id.iv_arrow);
        // 旋转的帧-动画用
        this.roundShapeLayout = this.activity.findViewById(R.id.fl_round_shape);
        // 大圆
        this.outerCircle = this.activity.findViewById(R.id.iv_circle_2);
        // 中圆
        this.middleCircle = this.activity.findViewById(R.id.iv_circle_1);
        // 小圆
        this.innerCircle = this.activity.findViewById(R.id.iv_circle_0);
        // 主圆
        this.bigCircleImage = this.activity.findViewById(R.id.iv_big_circle);
        // 环形脉冲
        this.pulseImage = this.activity.findViewById(R.id.iv_circle_pulse);
        // 百分比
        this.percentText = this.activity.findViewById(R.id.tv_percent);
        // 提升...
        this.boostImage = this.activity.findViewById(R.id.iv_boost_something);
        // 大小
        this.sizeText = this.activity.findViewById(R.id.tv_size);
        // 单位
        this.unitText = this.activity.findViewById(R.id.tv_html_unit);
        // 扫描图
        this.scanFinishedImage = this.activity.findViewById(R.id.iv_list_scan_finished);
        // 结果长条
        this.resultLayout = this.activity.findViewById(R.id.ll_result);
        // Every feature entry, the big circle and the other rows share onClick, which dispatches
        // on the view id.
        this.activity.findViewById(R.id.rl_process_speedup).setOnClickListener(this);
        this.activity.findViewById(R.id.ll_process_battery).setOnClickListener(this);
        this.activity.findViewById(R.id.ll_process_cpu).setOnClickListener(this);
        this.activity.findViewById(R.id.ll_app_management).setOnClickListener(this);
        this.bigCircleImage.setOnClickListener(this);
        RecyclerView recyclerView = this.activity.findViewById(R.id.rcy_feature_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        recyclerView.setNestedScrollingEnabled(false);
        this.featureAdapter = new HomeFeatureAdapter(this.activity);
        // The count is first read synchronously so the list has a value at once;
        // NotificationCountTask reads it again on a pool thread.
        this.notificationCount = NotificationCleanStore.getInstance().getNotificationCount();
        this.featureAdapter.setNotificationCount(this.notificationCount);
        recyclerView.setAdapter(this.featureAdapter);
        this.proLayout = this.activity.findViewById(R.id.ll_pro);
        this.proImage = this.activity.findViewById(R.id.iv_pro);
        this.removeAdsText = this.activity.findViewById(R.id.tv_remove_ads);
        this.proImage.setOnClickListener(this);
        this.activity.findViewById(R.id.ll_feedback).setOnClickListener(this);
        this.activity.findViewById(R.id.ll_privacy_policy).setOnClickListener(this);
        this.activity.findViewById(R.id.ll_help_settings).setOnClickListener(this);
        this.activity.findViewById(R.id.ll_big_files).setOnClickListener(this);
        this.activity.findViewById(R.id.ll_remove_ads).setOnClickListener(this);
        this.activity.findViewById(R.id.ll_cpu).setOnClickListener(this);
        this.rateLayout = this.activity.findViewById(R.id.ll_rate);
        this.rateLayout.setOnClickListener(this);
        this.boostImage.setOnClickListener(this);
        this.coolingLayout = this.activity.findViewById(R.id.fl_cooling);
        this.coolSuccessLayout = this.activity.findViewById(R.id.rl_cool_success);
        this.cooledContentText = this.activity.findViewById(R.id.tv_cooled_content);
        this.cooledTempText = this.activity.findViewById(R.id.tv_cooled_temp);
        this.coolingFanImage = this.activity.findViewById(R.id.iv_circle_cooling);
        this.coolingLayout.setOnClickListener(this);
        // The four decorative loops start here and run until release.
        this.startArrowBounce();
        this.startIconWobble();
        this.startRingPulse();
        this.startCircleAnimation();
        // 计算通知计数
        new NotificationCountTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        this.adLayout = this.activity.findViewById(R.id.ll_ad_layout);
        // Requests a large native ad that shows as soon as it loads; refreshState or a pro
        // purchase hides the layout later.
        AdConfig adConfig = new AdConfig(2);
        adConfig.useLargeLayout = true;
        adConfig.setShowOnLoad(true);
        AdManager.getInstance().showNativeAd(this.adLayout, "home_native", adConfig);
        // The arrow hides as soon as the panel moves and returns only when the panel is collapsed
        // again; tapping it expands the panel.
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                if (MainHomeController.this.arrowImage.getVisibility() == View.VISIBLE) {
                    MainHomeController.this.arrowImage.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (newState.equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
                    MainHomeController.this.arrowImage.setVisibility(View.VISIBLE);
                }
            }
        });
        slidingPanel.setScrollableViewHelper(new ScrollableViewHelper());
        this.arrowImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        });
    }

    /**
     * Handles results by the request codes used in onClick: 100 for the junk clean and 101 for CPU
     * cooling. Code 102 only reaches the remove-ads check at the end.
     */
    void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            // 1073741824 is 1 GiB. The dialog shows after a
            // successful junk clean when less than 1 GiB of external storage is free, unless the
            // user opted out.
            if (resultCode == Activity.RESULT_OK && !this.prefs.getBoolean("do_not_show_storage_not_enough_dialog", false) && SystemInfo.getExternalFreeBytes() < 1073741824) {
                new StorageNotEnoughDialog(this.activity).setConfirmListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        MainHomeController.this.activity.startActivity(new Intent(MainHomeController.this.activity, AppResetActivity.class));
                    }
                }).show();
            }
        } else if (requestCode == 101 && resultCode != Activity.RESULT_OK && data != null) {
            // For code 101 the cooling data is read from the returned intent; an angle of 300 or
            // more skips the result animation.
            CoolParaBean paraBean = data.getParcelableExtra("cool_info");
            if (paraBean != null && paraBean.fanAngle < 300) {
                animateCoolResult(paraBean);
            }
        }
        // Runs after every result, whatever the request code.
        NavigationHelper.showRemoveAdsIfDue(this.activity);
    }

    void setupMenu(Menu menu) {
        // Inflates the menu and gives the pro, shuffle and promo items their own action views. Pro
        // users see only the lit pro button; every other user gets either shuffle or promo by a
        // coin flip each time the menu is built, and the other item is hidden.
        this.activity.getMenuInflater().inflate(R.menu.menu_main, menu);
        this.proMenuItem = menu.findItem(R.id.action_pro);
        this.shuffleMenuItem = menu.findItem(R.id.action_shuffle);
        this.promoMenuItem = menu.findItem(R.id.action_promo);
        MenuItemCompat.setActionView(this.proMenuItem, R.layout.layout_pro);
        MenuItemCompat.setActionView(this.shuffleMenuItem, R.layout.layout_shuffle);
        MenuItemCompat.setActionView(this.promoMenuItem, R.layout.layout_promo);
        this.proButton = (ImageButton) MenuItemCompat.getActionView(this.proMenuItem);
        this.proButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MainHomeController.this.activity.startActivity(new Intent(MainHomeController.this.activity, RemoveAdsActivity.class));
            }
        });
        if (this.prefs.getBoolean("is_pro", false)) {
            this.promoMenuItem.setVisible(false);
            this.shuffleMenuItem.setVisible(false);
            if (this.proButton != null) {
                this.proButton.setImageResource(R.drawable.ic_pro_on);
            }
        } else if (Math.random() < 0.5d) {
            this.promoMenuItem.setVisible(false);
            final ImageButton shuffleButton = (ImageButton) MenuItemCompat.getActionView(this.shuffleMenuItem);
            if (shuffleButton != null) {
                if (isShuffleDue()) {
                    shuffleButton.setImageResource(R.drawable.ic_shuffle);
                }
                Animation animation = AnimationUtils.loadAnimation(this.activity.getApplicationContext(), R.anim.fast_scale);
                animation.setFillAfter(false);
                shuffleButton.startAnimation(animation);
                shuffleButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        shuffleButton.setImageResource(R.drawable.ic_shuffle_normal);
                        MainHomeController.this.runShuffle();
                    }
                });
            }
        } else {
            this.shuffleMenuItem.setVisible(false);
            ImageView promoView = (ImageView) MenuItemCompat.getActionView(this.promoMenuItem);
            if (promoView != null) {
                ((AnimationDrawable) promoView.getDrawable()).start();
                Animation animation = AnimationUtils.loadAnimation(this.activity.getApplicationContext(), R.anim.fast_scale);
                animation.setFillAfter(false);
                promoView.startAnimation(animation);
                promoView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        MainHomeController.this.appWall.launch();
                    }
                });
            }
        }
    }

    /**
     * Called when the screen returns. For a pro user it hides the ad and the promo items, and on
     * every call it restarts the health-score round and refreshes the junk size.
     */
    void refreshState() {
        if (this.prefs.getBoolean("is_pro", false)) {
            if (this.proButton != null) {
                this.proButton.setImageResource(R.drawable.ic_pro_on);
                this.promoMenuItem.setVisible(false);
                this.shuffleMenuItem.setVisible(false);
            }
            setProState(true);
            if (this.adLayout != null) {
                this.adLayout.setVisibility(View.GONE);
            }
        }
        checkLastClean();
        updateStorageState();
    }

    /**
     * Switches to the finished image only after a recent clean; otherwise whatever size is shown
     * stays.
     */
    void showEmptyState() {
        if (this.junkCleaner.wasCleanedRecently()) {
            this.resultLayout.setVisibility(View.GONE);
            this.scanFinishedImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops the cache scan, and hides the shuffle view only while it is shown but its shuffle
     * content is not visible.
     */
    void stopWork() {
        HealthScoreManager.getInstance().stopCacheScan();
        if (this.shuffleManager != null && this.shuffleManager.isShown() && !this.shuffleManager.isShuffleVisible()) {
            this.shuffleManager.hide();
        }
    }

    /**
     * Returns true to consume back while the shuffle view is open, closing it; false lets the
     * activity handle back.
     */
    boolean handleBackKey(int keyCode, KeyEvent event) {
        if (this.shuffleManager == null || !this.shuffleManager.isShown()) {
            return false;
        }
        this.shuffleManager.hide();
        return true;
    }

    /**
     * Releases billing, unregisters from EventBus and stops the loops. The two self-restarting
     * sets lose their listeners before cancel so their end handlers cannot start them again. The
     * big-file caution opt-out is reset so the caution applies again.
     */
    void release() {
        if (this.billingManager != null) {
            this.billingManager.release();
        }
        EventBus.getDefault().unregister(this);
        if (this.pulseAnimatorSet != null) {
            this.pulseAnimatorSet.removeAllListeners();
            this.pulseAnimatorSet.cancel();
            this.pulseAnimatorSet = null;
        }
        if (this.wobbleAnimatorSet != null) {
            this.wobbleAnimatorSet.removeAllListeners();
            this.wobbleAnimatorSet.cancel();
            this.wobbleAnimatorSet = null;
        }
        if (this.arrowAnimator != null) {
            this.arrowAnimator.cancel();
            this.arrowAnimator = null;
        }
        if (this.circleAnimatorSet != null) {
            this.circleAnimatorSet.cancel();
            this.circleAnimatorSet = null;
        }
        if (this.prefs.getBoolean("do_not_show_big_file_delete_caution", false)) {
            this.prefs.putBoolean("do_not_show_big_file_delete_caution", false);
        }
    }

    /**
     * View点击监听
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Most feature launches log an event first. Launches for a result use 100 (junk clean) and
        // 101 (CPU cooling), which handleActivityResult acts on, and 102 for the rest.
        Intent intent;
        switch (view.getId()) {
            // Tapping the cool-down overlay hides it and opens the cooling screen again.
            case R.id.fl_cooling:
                this.coolingLayout.setVisibility(View.GONE);
                EventTracker.getInstance().logEvent(this.activity, "callback_cpu");
                intent = new Intent(this.activity, CPUCoolActivity.class);
                this.activity.startActivityForResult(intent, 102);
                return;
            case R.id.ll_app_management:
                EventTracker.getInstance().logEvent(this.activity, "app", "entry", "home");
                intent = new Intent(this.activity, AppManagerActivity.class);
                this.activity.startActivityForResult(intent, 102);
                return;
            case R.id.iv_big_circle:
                startCleanAfterBounce();
                EventTracker.getInstance().logEvent(this.activity, "health", "entry", "home");
                return;
            case R.id.ll_cpu:
                EventTracker.getInstance().logEvent(this.activity, "cpu", "entry", "drawer");
                // This entry opens the notification cleaner's app list when notification access is
                // enabled, and its recommendation screen otherwise.
                intent = new Intent(this.activity, !NotificationCleanManager.getInstance().isNotificationAccessEnabled(this.activity) ? NotificationCleanerRecommendActivity.class : NotificationCleanerAppListActivity.class);
                this.activity.startActivityForResult(intent, 102);
                return;
            case R.id.rl_process_speedup:
                EventTracker.getInstance().logEvent(this.activity, "junk", "entry", "home");
                intent = new Intent(this.activity, CleanActivity.class);
                this.activity.startActivityForResult(intent, 100);
                return;
            case R.id.ll_process_cpu:
                EventTracker.getInstance().logEvent(this.activity, "cpu", "entry", "home");
                intent = new Intent(this.activity, CPUCoolActivity.class);
                this.activity.startActivityForResult(intent, 101);
                return;
            case R.id.ll_process_battery:
                EventTracker.getInstance().logEvent(this.activity, "battery", "entry", "home");
                intent = new Intent(this.activity, BatterySaveActivity.class);
                this.activity.startActivityForResult(intent, 102);
                return;
            case R.id.ll_big_files:
                EventTracker.getInstance().logEvent(this.activity, "big", "entry", "drawer");
                intent = new Intent(this.activity, BigFileActivity.class);
                this.activity.startActivityForResult(intent, 102);
                return;
            case R.id.ll_feedback:
                intent = new Intent(this.activity, FeedbackActivity.class);
                this.activity.startActivity(intent);
                return;
            case R.id.iv_pro:
                intent = new Intent(this.activity, RemoveAdsActivity.class);
                this.activity.startActivity(intent);
                return;
            case R.id.ll_remove_ads:
                intent = new Intent(this.activity, RemoveAdsActivity.class);
                this.activity.startActivity(intent);
                return;
            // 关于
            case R.id.ll_privacy_policy:
                intent = new Intent(this.activity, AboutActivity.class);
                this.activity.startActivity(intent);
                return;
            // 设置
            case R.id.ll_help_settings:
                intent = new Intent(this.activity, SettingActivity.class);
                this.activity.startActivity(intent);
                return;
            case R.id.ll_rate:
                // Shares a text made of the localized prefix, the store listing address and this
                // app's package name.
                if (!this.appWallAd) {
                    String link = this.activity.getString(R.string.link_more_app)
                            + "https://play.google.com/store/apps/details?id="
                            + this.activity.getPackageName();
                    NavigationHelper.shareText(this.activity, link);
                    return;
                }
                return;
            case R.id.iv_boost_something:
                NavigationHelper.openMarket(this.activity, "com.emoji.video.call.screen&referrer=utm_source%3DUClean%26utm_medium%3Dhyperlink%26utm_campaign%3DUClean");
                return;
            default:
                return;
        }
    }

    /**
     * 清理进程事件接收器
     *
     * @param e
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CleanProgressEvent e) {
        // During the scan phase the total is shown only once it passes 10 × 1024 × 1024 =
        // 10485760.
        if (this.junkCleaner.isInScanPhase()) {
            float processSize = this.junkCleaner.getTotalSize();
            if (processSize > 10.0f * 1024.0f * 1024.0f) {
                showSize(processSize);
            }
        }
    }

    /**
     * 健康评分事件接收器
     *
     * @param e
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScoreEvent e) {
        // The counter is raised before animating, so the end handler in animateProgress sees the
        // new count.
        this.scoreEventCount++;
        animateProgress(e.score, 1500);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppRecord e) {
        // AppRecord resets the count to zero, NameCount subtracts its count, AppMarker subtracts
        // one and NameHolder adds one, and each pushes the value to the adapter if it exists.
        // Example: 5, then NameCount of 3, then NameHolder gives 3.
        this.notificationCount = 0;
        if (this.featureAdapter != null) {
            this.featureAdapter.setNotificationCount(this.notificationCount);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NameCount e) {
        this.notificationCount -= e.count;
        if (this.featureAdapter != null) {
            this.featureAdapter.setNotificationCount(this.notificationCount);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppMarker e) {
        this.notificationCount--;
        if (this.featureAdapter != null) {
            this.featureAdapter.setNotificationCount(this.notificationCount);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NameHolder e) {
        this.notificationCount++;
        if (this.featureAdapter != null) {
            this.featureAdapter.setNotificationCount(this.notificationCount);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AdLoadedEvent event) {
        // Only an ad loaded for the shuffle placement triggers this, and it hides the shuffle view
        // temporarily.
        if (TextUtils.equals(event.placementId, "shuffle_native")) {
            this.shuffleManager.hideTemporarily();
        }
    }

    /**
     * 后台计算通知数
     */
    private static class NotificationCountTask extends AsyncTask<Void, Void, Void> {
        /**
         * A weak reference keeps a pending task from holding a released controller and its
         * activity; once the reference is cleared the background step does nothing.
         */
        private WeakReference<MainHomeController> controllerRef;

        public NotificationCountTask(MainHomeController controller) {
            this.controllerRef = new WeakReference<>(controller);
        }

        /**
         * 在后台线程上读取通知数
         */
        protected Void computeNotificationCount(Void... params) {
            // Runs on the thread pool and writes the shared count field directly.
            MainHomeController controller = this.controllerRef.get();
            if (controller != null) {
                controller.notificationCount = controller.notificationStore.getNotificationCount();
            }
            return null;
        }

        /**
         * 后台线程完成后
         * @param param
         */
        protected void finishCount(Void param) {
            super.onPostExecute(param);
        }

        /**
         * The framework callbacks delegate to the two named helpers above.
         */
        protected Void doInBackground(Void... params) {
            return computeNotificationCount(params);
        }

        protected void onPostExecute(Void param) {
            finishCount(param);
        }
    }
}
