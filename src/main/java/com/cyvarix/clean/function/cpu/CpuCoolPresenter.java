/*
 * Runs the CPU cooler screen. initView finds the views, shows a native ad and three cards, then
 * calls refreshState. refreshState either shows the "already cool" result at once or picks a
 * reduction and starts the cool-down animation. startCoolAnimation plays the fan icon, six falling
 * particles, a blinking glow and a temperature countdown together. When the icon rotation ends,
 * showResult fades out the top layout and slides in the result. coolInfo gathers the temperatures,
 * unit and fan angle as the run goes, and saveCoolInfo hands it back only when no finished run was
 * recorded.
 */
package com.cyvarix.clean.function.cpu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.R;
import com.cyvarix.clean.function.card.CardAdapter;
import com.cyvarix.clean.function.card.CardManager;
import com.cyvarix.clean.utils.NavigationHelper;
import com.cyvarix.clean.utils.ShortcutHelper;
import com.cyvarix.core.prefs.SettingsPrefs;
import com.cyvarix.core.process.ProcessManager;
import com.cyvarix.core.temperature.TemperatureReader;
import com.cyvarix.publisher.AdConfig;
import com.cyvarix.publisher.AdManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CpuCoolPresenter {

    private CPUCoolActivity activity;
    private StatusNestedScrollView scrollView;
    /**
     * mainAnimator is the cool-down set and resultAnimator the reveal set. Each stays null until
     * it is started and is set back to null by cancelAnimations.
     */
    private AnimatorSet mainAnimator, resultAnimator;
    private TextView temperatureText;
    private TextView summaryText;
    private TextView unitText;
    private Toolbar toolbar;
    /**
     * The display width in pixels, used as the starting offset so the result scroll view slides in
     * from the right edge.
     */
    private int screenWidth;
    /**
     * Read once in initView with a default of true. It decides the unit of the shown temperature,
     * the countdown and the reduction.
     */
    private boolean fahrenheit;
    /**
     * Created in initView, filled by refreshState and by the animator update listeners, and
     * returned through the intent in saveCoolInfo.
     */
    private CoolParaBean coolInfo;
    private ImageView cpuIcon;


    CpuCoolPresenter(CPUCoolActivity cPUcoolActivity) {
        activity = cPUcoolActivity;
    }

    /**
     * Over 3 s at a constant rate, turns a view one full turn while it grows from nothing to 1.1
     * times its size. It plays once, and revealScrollView uses it for the three low-temperature
     * layers.
     */
    private ObjectAnimator createSpinAnimator(View view) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                new PropertyValuesHolder[]{
                        PropertyValuesHolder.ofFloat("rotation",
                                new float[]{0, 360}),
                        PropertyValuesHolder.ofFloat("scaleX", new float[]{0, 1.1f}),
                        PropertyValuesHolder.ofFloat("scaleY", new float[]{0, 1.1f})
                });
        objectAnimator.setDuration(3000);
        objectAnimator.setInterpolator(new LinearInterpolator());
        return objectAnimator;
    }

    /**
     * Drops a view 500 px over 5 s while it fades in and back out. With delay 5000 the view starts
     * at 5 s and ends at 10 s, which is after the 8 s icon rotation.
     */
    private ObjectAnimator createFloatAnimator(final View view, long delay) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                new PropertyValuesHolder[]{
                        PropertyValuesHolder.ofFloat("translationY", 0, 500),
                        PropertyValuesHolder.ofFloat("alpha", new float[]{0, 1.0f, 0})
                });
        animator.setDuration(5000);
        animator.setStartDelay(delay);
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The view is made visible only once its own start delay has passed, so the
                // particles appear one after another.
                view.setVisibility(View.VISIBLE);
            }
        });
        return animator;
    }

    /**
     * Called from the icon rotation's end listener. It fades the top layout out over 500 ms and
     * sets it to GONE so it no longer takes space. It then slides in the result and writes the
     * summary as the formatted reduction plus the chosen unit.
     */
    private void showResult(final int reduceTem) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(activity.findViewById
                (R.id.cooldown_top_layout), "alpha", new float[]{1.0f, 0});
        objectAnimator.setDuration(500);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(
                        animation);
                activity.findViewById(R.id.cooldown_top_layout).setVisibility(View.GONE);
            }
        });
        objectAnimator.start();

        revealScrollView();
        // reduceTem is the 1 to 3 picked in refreshState, in whichever unit is shown.
        String cpuReduceTem = String.format(activity.getResources().getString(R.string.cpu_cooled_format), reduceTem);
        if (fahrenheit) {
            cpuReduceTem += activity.getResources().getString(R.string.unit_fahrenheit);
        } else {
            cpuReduceTem += activity.getResources().getString(R.string.unit_celsius);
        }
        SpannableStringBuilder style = new SpannableStringBuilder(cpuReduceTem);
        // Colours the characters at indexes 10 and 11. setSpan throws when those indexes lie past
        // the end of the text, so the exception is swallowed and the summary is shown uncoloured.
        try {
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#3a7ed1")), 10, 12, Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
        }
        summaryText.setText(style);

        NavigationHelper.showRateUsIfDue(activity);

    }

    /**
     * beforeTem is already in the display unit. With beforeTem 104 and reduceTem 2, the counter
     * runs from 104 down to 102 over 7 s, starting after 0.5 s.
     */
    private void startCoolAnimation(int beforeTem, final int reduceTem) {
        coolInfo.currentTemperature = beforeTem;
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(activity.findViewById(R.id
                                                                                         .cooldown_top_icon),
                                                           "rotation", new float[]{0, 360.0f});
        // showResult hangs off this 8 s rotation, not off the whole set. The result therefore
        // appears at 8 s while the last particle is still falling until 10 s, and the set's end
        // listener runs only after that.
        rotateAnim.setDuration(8000);
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(
                    Animator animator) {
                super.onAnimationEnd(
                        animator);
                showResult(reduceTem);
            }

        });

        ObjectAnimator animator1 = createFloatAnimator(activity.findViewById(R.id.animate_view1),
                                                       500);
        ObjectAnimator animator2 = createFloatAnimator(activity.findViewById(R.id.animate_view2),
                                                       1000);
        ObjectAnimator animator3 = createFloatAnimator(activity.findViewById(R.id.animate_view3),
                                                       2000);
        ObjectAnimator animator4 = createFloatAnimator(activity.findViewById(R.id.animate_view4),
                                                       3000);
        ObjectAnimator animator5 = createFloatAnimator(activity.findViewById(R.id.animate_view5),
                                                       4000);
        ObjectAnimator animator6 = createFloatAnimator(activity.findViewById(R.id.animate_view6),
                                                       5000);

        ObjectAnimator blankAnimator = ObjectAnimator.ofFloat(activity.findViewById(R.id
                                                                                          .glowing_center), "alpha",
                                                              new float[]{0, 1.0f, 0});
        // A 1 s blink with repeat count 5 gives six cycles, so the glow pulses for 6 s.
        blankAnimator.setDuration(1000);
        blankAnimator.setRepeatMode(ObjectAnimator.RESTART);
        blankAnimator.setRepeatCount(5);

        final ValueAnimator valueAnimator = ValueAnimator.ofInt(new int[]{beforeTem,
                                                                          beforeTem - reduceTem});
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(7000);
        valueAnimator.setStartDelay(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(
                    ValueAnimator valueAnimator) {
                int value = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                temperatureText.setText("" + value);
                // startTemperature follows the number on screen, so saved info reflects how far the
                // countdown got if the screen is left early.
                coolInfo.startTemperature = value;
            }
        });

        // Drives no view. It exists only to record fanAngle.
        ValueAnimator rotateValueAnimator = ValueAnimator.ofInt(0, 360);
        rotateValueAnimator.setInterpolator(new LinearInterpolator());
        rotateValueAnimator.setDuration(8000);
        rotateValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                // fanAngle follows the rotation in degrees, 0..360, in step with the 8 s icon
                // rotation.
                coolInfo.fanAngle = value;
            }
        });

        List<Animator> animatorList = new ArrayList<>();
        animatorList.add(rotateAnim);
        animatorList.add(animator1);
        animatorList.add(animator2);
        animatorList.add(animator3);
        animatorList.add(animator4);
        animatorList.add(animator5);
        animatorList.add(animator6);
        animatorList.add(blankAnimator);
        animatorList.add(valueAnimator);
        animatorList.add(rotateValueAnimator);

        mainAnimator = new AnimatorSet();
        // Every child starts at once, and each one waits out its own start delay.
        mainAnimator.playTogether(animatorList);
        mainAnimator.start();
        // This listener fires only when the whole set ends, at about 10 s. The timestamp it stores
        // is what wasRecentlyRun checks in refreshState and saveCoolInfo.
        mainAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd
                        (animation);
                // We finished cooling down the CPU.
                SettingsPrefs.getInstance().putLong("last_cool_down_time", System.currentTimeMillis());
            }
        });

    }

    /**
     * For example, 40 °C gives 1.8 * 40 + 32 = 104.0.
     */
    private float toFahrenheit(int c) {
        return (float) (1.8 * c + 32);
    }

    private void initToolbar() {
        toolbar = activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
    }

    private void refreshState() {
        // Uses the same key the cool-down end listener stores. A recent run skips the animation
        // and goes straight to the result.
        if (CardManager.wasRecentlyRun("last_cool_down_time")) {
            revealScrollView();
            summaryText.setText(activity.getResources().getString(R.string.cpu_already_cool));
        } else {
            activity.findViewById(R.id.cooldown_top_layout).setVisibility(View.VISIBLE);
            int cpuTemBefore = TemperatureReader.getInstance().getTemperature();
            // The cast truncates, so 37 °C becomes 98.6 and is shown as 98.
            int fTemBefore = (int) toFahrenheit(cpuTemBefore);
            // nextInt(3) is 0 to 2, and % 3 leaves it unchanged, so reduce is 1, 2 or 3.
            int reduce = new Random().nextInt(3) % 3 + 1;
            coolInfo.fahrenheit = fahrenheit;
            coolInfo.reducedTemperature = reduce;
            temperatureText.setText(String.valueOf(
                    fahrenheit ? fTemBefore : cpuTemBefore));

            startCoolAnimation(fahrenheit ? fTemBefore : cpuTemBefore, reduce);
            // process clean
            ProcessManager.getInstance().killRunningApps(false);
            SettingsPrefs settingsPrefs = SettingsPrefs.getInstance();
            // Counts every run that reaches the animation. The shortcut is made only when the
            // count is exactly 3, so later runs don't repeat it.
            int useTime = settingsPrefs.getInt("use_cpu_cooler_time", 0);
            settingsPrefs.putInt("use_cpu_cooler_time", ++useTime);
            if (useTime == 3) {
                ShortcutHelper.createShortcut(activity, 1, false);
            }
        }
    }

    /**
     * Sets RESULT_OK, then slides the scroll view from screenWidth to 0 over 500 ms. It shows the
     * scroll view and clears the toolbar title only when the slide starts. After the slide, the
     * low-temperature graphic rotates every 3 s and its three layers spin in once.
     */
    private void revealScrollView() {
        // saveCoolInfo may later replace this with RESULT_CANCELED when no finished run was
        // recorded.
        activity.setResult(Activity.RESULT_OK);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(scrollView, "translationX",
                                                               new float[]{screenWidth, 0});
        objectAnimator.setDuration(500);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(
                    Animator animation) {
                super.onAnimationStart(
                        animation);
                scrollView.setVisibility(View.VISIBLE);
                toolbar.setTitle("");
            }

        });

        ObjectAnimator animator1 = ObjectAnimator.ofFloat(activity.findViewById(R.id
                                                                                      .cooldown_top_low_temperature), "rotation",
                                                          new float[]{0, 360.0f});
        animator1.setDuration(3000);
        animator1.setInterpolator(new LinearInterpolator());
        animator1.setRepeatMode(ObjectAnimator.RESTART);
        // Repeats without end, so resultAnimator never finishes by itself; only cancelAnimations
        // stops it.
        animator1.setRepeatCount(ObjectAnimator.INFINITE);

        ObjectAnimator animator2 = createSpinAnimator(activity.findViewById(R.id
                                                                                  .cooldown_top_low_temperature_layer1));
        ObjectAnimator animator3 = createSpinAnimator(activity.findViewById(R.id
                                                                                  .cooldown_top_low_temperature_layer2));
        ObjectAnimator animator4 = createSpinAnimator(activity.findViewById(R.id
                                                                                  .cooldown_top_low_temperature_layer3));

        resultAnimator = new AnimatorSet();
        // The rotation and the three layer spins start only after the 500 ms slide is over.
        resultAnimator.play
                (objectAnimator).before(animator1);
        resultAnimator.play(animator1).with
                (animator2).with
                (animator3).with
                (animator4);
        resultAnimator.start();

    }

    /**
     * The order matters: the toolbar and coolInfo must exist before refreshState, because
     * refreshState and revealScrollView use both.
     */
    protected void initView() {
        initToolbar();
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        coolInfo = new CoolParaBean();
        scrollView = activity.findViewById(R.id.cooldown_scroll_view);
        temperatureText = activity.findViewById(R.id.cooldown_temperature_value);
        summaryText = activity.findViewById(R.id.cooldown_summary);
        unitText = activity.findViewById(R.id.cooldown_temperature_unit);
        cpuIcon = activity.findViewById(R.id.top_cpu_icon);
        cpuIcon.setFocusable(true);
        cpuIcon.setFocusableInTouchMode(true);
        cpuIcon.requestFocus();
        scrollView.attachActivity(activity);
        // With no stored setting, Fahrenheit is used.
        fahrenheit = SettingsPrefs.getInstance().getBoolean("is_fahrenheit", true);

        unitText.setText(fahrenheit ? activity.getResources().getString(R.string.unit_fahrenheit) :
                                 activity.getResources().getString(R.string.unit_celsius));

        ViewGroup adViewsContainer = activity.findViewById(R.id.native_containers);
        AdConfig adConfig = new AdConfig(1);
        adConfig.closeable = true;
        adConfig.setTitleVisible(true);
        AdManager.getInstance().showNativeAd(adViewsContainer, "cpu_result", adConfig);

        RecyclerView recyclerView = activity.findViewById(R.id.cards);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setNestedScrollingEnabled(false);
        CardAdapter adapter = new CardAdapter(activity);
        adapter.setItems(CardManager.getInstance().pickCards(3));
        recyclerView.setAdapter(adapter);

        // Runs last because it needs every field set above.
        refreshState();
    }

    /**
     * Skipped after a finished run, because its end listener stored the timestamp. Otherwise the
     * partly filled coolInfo goes back under "cool_info" with RESULT_CANCELED, replacing any
     * RESULT_OK.
     */
    void saveCoolInfo() {
        if (!CardManager.wasRecentlyRun("last_cool_down_time")) {
            Intent intent = new Intent();
            intent.putExtra("cool_info", coolInfo);
            activity.setResult(Activity.RESULT_CANCELED, intent);
            Log.e("MainPresenter", "initCoolInfo: " + coolInfo.toString());
        }
    }

    void cancelAnimations() {
        if (mainAnimator != null) {
            // Listeners are removed before cancel because cancel fires onAnimationEnd, which would
            // otherwise store a finished cool-down time, and the icon rotation's would show the
            // result.
            mainAnimator.removeAllListeners();
            for (Animator child : mainAnimator.getChildAnimations()) {
                child.removeAllListeners();
            }
            mainAnimator.cancel();
            // Nulling makes a second call do nothing.
            mainAnimator = null;
        }

        if (resultAnimator != null) {
            // The reveal set's only listener reacts to start, so cancelling it here triggers
            // nothing further.
            resultAnimator.cancel();
            resultAnimator = null;
        }
    }

}
