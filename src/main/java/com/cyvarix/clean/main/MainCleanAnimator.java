/*
 * Drives the main clean screen: initViews binds the views, loads two native ads and a card list,
 * then either replays only the result sequence when a clean ran recently or starts a health scan
 * with a nine-second scan animation. The scan animation counts a donut to 100 while four step
 * icons sweep across the screen one after another. It then bounces in a check mark, and the check
 * mark's fade-out starts the result animation. When the scan set ends it stores the
 * "last_main_clean" time, which later decides the branch initViews takes. initViews must run first
 * because it fills screenWidth and every view field.
 */
package com.cyvarix.clean.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.R;
import com.cyvarix.clean.function.card.CardAdapter;
import com.cyvarix.clean.function.card.CardManager;
import com.cyvarix.clean.function.cpu.StatusNestedScrollView;
import com.cyvarix.clean.function.removeads.RemoveAdsActivity;
import com.cyvarix.clean.main.widget.DonutProgress;
import com.cyvarix.clean.utils.NavigationHelper;
import com.cyvarix.core.score.HealthScoreManager;
import com.cyvarix.core.score.ScanResult;
import com.cyvarix.core.prefs.SettingsPrefs;
import com.cyvarix.publisher.AdConfig;
import com.cyvarix.publisher.AdManager;

/**
 * Holds no view references until initViews runs; the animation methods read the fields it fills,
 * so calling them earlier would dereference null views.
 */
class MainCleanAnimator
{
    /**
     * Display width in pixels; each step icon animates translationX from -screenWidth to
     * +screenWidth, so it starts and ends off screen.
     */
    private int screenWidth;

    private MainCleanActivity activity;

    /**
     * Scan-phase views: the donut shows the 0 to 100 count, the spinner turns around it, and the
     * check mark replaces both when the count ends.
     */
    private DonutProgress progressDonut;
    private ImageView spinnerImage;
    private ImageView checkImage;

    private RelativeLayout step1Layout;
    private RelativeLayout step2Layout;
    private RelativeLayout step3Layout;
    private RelativeLayout step4Layout;

    private View step1Icon;
    private View step2Icon;
    private View step3Icon;
    private View step4Icon;

    /**
     * Result-phase views; referenceImage is never animated and only supplies the top and height
     * that give resultImage1 its target position.
     */
    private ImageView resultImage1;
    private ImageView referenceImage;
    private ImageView resultImage2;
    private TextView resultText;
    private Button removeAdsButton;

    /**
     * Kept in fields so cancelAnimations can stop them; each becomes null after cancelling, which
     * lets a repeat call skip it.
     */
    private AnimatorSet scanAnimatorSet;
    private AnimatorSet resultAnimatorSet;

    private StatusNestedScrollView scrollView;

    /**
     * Both ad containers stay hidden until the result count text finishes fading in.
     */
    private ViewGroup adContainer1;
    private ViewGroup adContainer2;

    /**
     * Only stores the activity; no views are looked up until initViews.
     */
    MainCleanAnimator(MainCleanActivity activity)
    {
        this.activity = activity;
    }

    // 開き始め -> アニメーション開始
    private void startScanAnimation()
    {
        // 数字の回転アニメ（9秒）
        ValueAnimator animatorProg = ValueAnimator.ofFloat(0, 100);
        // A linear interpolator keeps the count in step with time: at 4.5 s the donut shows 50.
        animatorProg.setInterpolator(new LinearInterpolator());
        animatorProg.setDuration(9000);
        animatorProg.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                float value = (float)animation.getAnimatedValue();
                progressDonut.setProgress(value);
            }
        });
        // 数字の回転アニメ終了で円グラフと中心の数字を消す
        animatorProg.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);

                // Runs at the 9 s mark, when animatorCheck also starts, so the check mark takes
                // the place of the spinner, donut and donut image.
                spinnerImage.setVisibility(View.GONE);
                progressDonut.setVisibility(View.GONE);
                activity.findViewById(R.id.donut_img).setVisibility(View.GONE);
            }
        });

        // スピナー回転アニメ
        ObjectAnimator animatorSpin = ObjectAnimator.ofFloat(spinnerImage, "rotation", 0f, -360f);
        // The negative end angle turns the spinner one full turn counterclockwise over the same 9
        // s as the count.
        animatorSpin.setInterpolator(new LinearInterpolator());
        animatorSpin.setDuration(9000);

        // スキャン項目表示アニメ
        // アイコンが画面を横切り終えたら項目を隠し、次のアイコンを表示する
        ObjectAnimator animatorIcon1 = ObjectAnimator.ofFloat(step1Icon, "translationX", -screenWidth, screenWidth);
        // Icon timeline: icon1 waits 1 s, then icons 1 to 4 take 2 s each in a chain, so the
        // sweeps run from 1 s to 9 s and the fourth ends as the count reaches 100.
        animatorIcon1.setDuration(2000);
        animatorIcon1.setStartDelay(1000);
        animatorIcon1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);

                // Hides the finished row and shows icon2 just as animatorIcon2 begins moving it,
                // so only one step is on screen at a time.
                step1Layout.setVisibility(View.GONE);
                step2Icon.setVisibility(View.VISIBLE);
                activity.findViewById(R.id.line2).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // icon1 is made visible only when its delayed sweep actually begins.
                step1Icon.setVisibility(View.VISIBLE);
            }
        });
        ObjectAnimator animatorIcon2 = ObjectAnimator.ofFloat(step2Icon, "translationX", -screenWidth, screenWidth);
        animatorIcon2.setDuration(2000);
        animatorIcon2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                step2Layout.setVisibility(View.GONE);
                step3Icon.setVisibility(View.VISIBLE);
                activity.findViewById(R.id.line3).setVisibility(View.GONE);
            }
        });
        ObjectAnimator animatorIcon3 = ObjectAnimator.ofFloat(step3Icon, "translationX", -screenWidth, screenWidth);
        animatorIcon3.setDuration(2000);
        animatorIcon3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                step3Layout.setVisibility(View.GONE);
                step4Icon.setVisibility(View.VISIBLE);
                activity.findViewById(R.id.line4).setVisibility(View.GONE);
            }
        });
        ObjectAnimator animatorIcon4 = ObjectAnimator.ofFloat(step4Icon, "translationX", -screenWidth, screenWidth);
        animatorIcon4.setDuration(2000);
        animatorIcon4.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // The last step has no next icon, so this only hides the row and the remaining
                // lines.
                step4Layout.setVisibility(View.GONE);
                activity.findViewById(R.id.line2).setVisibility(View.GONE);
                activity.findViewById(R.id.line1).setVisibility(View.GONE);
            }
        });

        // チェックアイコン等を表示
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 0.3f, 1f);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 0.3f, 1f);
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 0.3f, 1f);
        // No duration is set, so the animator's default length applies; the bounce interpolator
        // makes the grow and fade-in settle with a bounce.
        ObjectAnimator animatorCheck = ObjectAnimator.ofPropertyValuesHolder(checkImage, pvhScaleX, pvhScaleY, pvhAlpha);
        animatorCheck.setInterpolator(new BounceInterpolator());
        animatorCheck.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                checkImage.setVisibility(View.VISIBLE);
            }
        });

        // チェックアイコンを消す
        ObjectAnimator animatorCheckOut = ObjectAnimator.ofFloat(checkImage, "alpha", 1f, 0f);
        animatorCheckOut.setInterpolator(new LinearInterpolator());
        animatorCheckOut.setDuration(1000);
        animatorCheckOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The fade-out's start triggers the result phase, so the result sequence overlaps
                // the 1 s fade of the check mark.
                activity.findViewById(R.id.checkBackground).setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                startResultAnimation();
            }
        });

        scanAnimatorSet = new AnimatorSet();
        // icon1 joins the count and spinner at time zero, but its own 1 s start delay still
        // applies.
        scanAnimatorSet.play(animatorProg).with(animatorSpin).with(animatorIcon1);
        scanAnimatorSet.play(animatorIcon1).before(animatorIcon2);
        scanAnimatorSet.play(animatorIcon2).before(animatorIcon3);
        scanAnimatorSet.play(animatorIcon3).before(animatorIcon4);
        // The check mark waits for the count, not for the icon chain; both finish at 9 s.
        scanAnimatorSet.play(animatorCheck).after(animatorProg);
        scanAnimatorSet.play(animatorCheckOut).after(animatorCheck);
        scanAnimatorSet.start();
        // The listener is added after start, and it still fires because the set finishes long
        // after this line. cancel also fires onAnimationEnd, so cancelAnimations removes this
        // listener first.
        scanAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // CardManager.wasRecentlyRun reads this same key in initViews to choose the short
                // path.
                SettingsPrefs.getInstance().putLong("last_main_clean", System.currentTimeMillis());
            }
        });
    }

    private void startResultAnimation()
    {
        // Integer division happens before the float math: for a reference top of 800, image top of
        // 200 and reference height of 300, 300 / 3 * 2 = 200, so the image moves by 800 - 200 -
        // 200 = 400 px.
        final float translationY = (float) referenceImage.getTop() - resultImage1.getTop() - referenceImage.getHeight() / 3 * 2;
        ObjectAnimator animatorIn = ObjectAnimator.ofFloat(resultImage1, "alpha", 0f, 1f);
        animatorIn.setInterpolator(new LinearInterpolator());
        // Timeline: 200 ms delay plus 1000 ms fade-in, then 500 ms shrink and move, then 500 ms
        // for the two parallel fades, about 2.2 s in total.
        animatorIn.setStartDelay(200);
        animatorIn.setDuration(1000);
        animatorIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                resultImage1.setVisibility(View.VISIBLE);
            }
        });

        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.4f);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.4f);
        PropertyValuesHolder pvhYMove = PropertyValuesHolder.ofFloat("translationY", 0f, translationY);
        // Shrinks resultImage1 to 40% while moving it by translationY, which was computed once
        // from layout positions read before the set starts.
        ObjectAnimator animatorOut = ObjectAnimator.ofPropertyValuesHolder(resultImage1, pvhScaleX, pvhScaleY, pvhYMove);
        animatorOut.setDuration(500);

        // 結果画像とテキストの表示
        ObjectAnimator animatorProg = ObjectAnimator.ofFloat(resultImage2, "alpha", 0f, 1f);
        animatorProg.setDuration(500);
        animatorProg.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The count text is made visible here, but its alpha is driven by animatorCount,
                // which runs in parallel.
                resultImage2.setVisibility(View.VISIBLE);
                resultText.setVisibility(View.VISIBLE);
            }
        });

        ObjectAnimator animatorCount = ObjectAnimator.ofFloat(resultText, "alpha", 0, 1f);
        animatorCount.setDuration(500);
        animatorCount.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // No super call is made; AnimatorListenerAdapter's methods are empty, so nothing
                // is skipped.
                adContainer1.setVisibility(View.VISIBLE);
                adContainer2.setVisibility(View.VISIBLE);

                activity.findViewById(R.id.recycler_view).setVisibility(View.VISIBLE);
                // The button is shown first and then hidden for pro users, so the is_pro check
                // must come after this line.
                activity.findViewById(R.id.remove_ads_button).setVisibility(View.VISIBLE);

                boolean isPro = SettingsPrefs.getInstance().getBoolean("is_pro", false);
                if (isPro)
                    removeAdsButton.setVisibility(View.GONE);
                // Whether the rating prompt appears is decided inside the helper, so this call
                // runs on every completed result sequence.
                NavigationHelper.showRateUsIfDue(activity);
            }
        });

        resultAnimatorSet = new AnimatorSet();
        resultAnimatorSet.play(animatorIn);
        resultAnimatorSet.play(animatorOut).after(animatorIn);
        resultAnimatorSet.play(animatorProg).with(animatorCount).after(animatorOut);

        resultAnimatorSet.start();
    }

    protected void initViews()
    {
        // Must be set before startScanAnimation, because ofFloat copies the -screenWidth and
        // screenWidth values when the animators are built.
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;

        RelativeLayout rootLayout = activity.findViewById(R.id.rl_main_clean_root);
        LinearLayout parentLayout = activity.findViewById(R.id.parent_layout);
        step1Layout = activity.findViewById(R.id.item1);
        step2Layout = activity.findViewById(R.id.item2);
        step3Layout = activity.findViewById(R.id.item3);
        step4Layout = activity.findViewById(R.id.item4);

        step1Icon = activity.findViewById(R.id.icon1);
        step2Icon = activity.findViewById(R.id.icon2);
        step3Icon = activity.findViewById(R.id.icon3);
        step4Icon = activity.findViewById(R.id.icon4);

        progressDonut = activity.findViewById(R.id.progressDonut);
        spinnerImage = activity.findViewById(R.id.spinnerImage);
        checkImage = activity.findViewById(R.id.checkImage);
        resultImage1 = activity.findViewById(R.id.resultImage1);
        referenceImage = activity.findViewById(R.id.referenceImage);
        resultImage2 = activity.findViewById(R.id.resultImage2);
        resultText = activity.findViewById(R.id.count_text);
        removeAdsButton = activity.findViewById(R.id.remove_ads_button);

        scrollView = activity.findViewById(R.id.result_scroll_view);
        // The scroll view receives the activity before it is shown in either branch.
        scrollView.attachActivity(activity);

        adContainer1 = activity.findViewById(R.id.ad_container1);
        adContainer2 = activity.findViewById(R.id.ad_container2);
        // Each container gets its own config and placement name; both enable the ad and ask for
        // preloading.
        AdConfig config = new AdConfig(1);
        config.enabled = true;
        config.setPreload(true);
        AdConfig config2 = new AdConfig(3);
        config2.enabled = true;
        config2.setPreload(true);
        AdManager instance = AdManager.getInstance();
        instance.showNativeAd(adContainer1, "home_result", config);
        instance.showNativeAd(adContainer2, "home_result2", config2);

        final RecyclerView recyclerView = activity.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Turning off nested scrolling lets the list scroll as part of the outer scroll view
        // instead of by itself.
        recyclerView.setNestedScrollingEnabled(false);
        CardAdapter adapter = new CardAdapter(activity);
        // The cards are picked once here, before either branch runs, and shown when the result
        // sequence reveals the list.
        adapter.setItems(CardManager.getInstance().pickCards(7));
        recyclerView.setAdapter(adapter);

        // A recent clean skips the scan and its animation and does not call startScan, so
        // last_main_clean keeps its earlier time.
        if (CardManager.wasRecentlyRun("last_main_clean"))
        {
            // INVISIBLE rather than GONE keeps the scan layout's space, so the positions read
            // later are measured with the same layout as after a full scan.
            parentLayout.setVisibility(View.INVISIBLE);
            scrollView.setVisibility(View.VISIBLE);
            // A 100 ms delay gives the layout a chance to run before startResultAnimation reads
            // getTop and getHeight.
            rootLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startResultAnimation();
                }
            }, 100);
        }
        else
        {
            // The labels show what the last finished scan found; startScan clears it at once.
            ScanResult scanResult = HealthScoreManager.getInstance().getResult();
            TextView runningCount = activity.findViewById(R.id.running_count);
            TextView startupCount = activity.findViewById(R.id.startup_count);
            TextView cacheCount = activity.findViewById(R.id.cache_count);
            TextView batteryCount = activity.findViewById(R.id.battery_count);
            // With no earlier result, the four labels keep the text they already have.
            if (scanResult != null)
            {
                Resources res = activity.getResources();
                // Three of the four counts are shown one higher than stored: an appCount of 4 is
                // formatted as 5. The cache size is passed unchanged.
                String processes = String.format(res.getString(R.string.processes), scanResult.appCount + 1);
                String startups = String.format(res.getString(R.string.startup), scanResult.autoStartCount + 1);
                String caches = String.format(res.getString(R.string.caches), scanResult.cacheSize);
                String battery = String.format(res.getString(R.string.battery), scanResult.batteryDrainCount + 1);

                runningCount.setText(processes);
                startupCount.setText(startups);
                cacheCount.setText(caches);
                batteryCount.setText(battery);
            }
            // The animation length is fixed at about 9 s and does not wait for the scan to finish.
            HealthScoreManager.getInstance().startScan(activity);
            startScanAnimation();
        }

        // This listener is attached in both branches, whichever phase is shown.
        removeAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                activity.startActivity(new Intent(activity, RemoveAdsActivity.class));
            }
        });
    }


    /**
     * Safe to call more than once, and before either set exists, because of the null checks.
     */
    void cancelAnimations()
    {
        if (scanAnimatorSet != null)
        {
            // Removing listeners before cancel keeps cancel's onAnimationEnd from storing a
            // last_main_clean time for an unfinished scan.
            scanAnimatorSet.removeAllListeners();
            scanAnimatorSet.cancel();
            scanAnimatorSet = null;
        }
        if (resultAnimatorSet != null)
        {
            // The result set is cancelled without removing its listeners.
            resultAnimatorSet.cancel();
            resultAnimatorSet = null;
        }
    }
}
