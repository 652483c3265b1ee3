/*
 * Runs the junk-clean screen for CleanActivity: it finds and wires the views, listens on the
 * default EventBus for cleaner events, and moves between three layouts: the scan list, the
 * cleaning animation and the result scroll view. initViews must run first, since it registers for
 * events and fills the view fields and cleaner reference every other method uses; release
 * unregisters and stops animations. During a scan, progress events update the size and progress
 * bar, and a CleanEvent loads the item list and arms the clean button. A click hands the selected
 * items to the cleaner and plays an animation of about 3000 ms that ends in showResult.
 */
package com.cyvarix.clean.function.clean;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.R;
import com.cyvarix.clean.function.card.CardAdapter;
import com.cyvarix.clean.function.card.CardManager;
import com.cyvarix.clean.function.clean.model.CleanItem;
import com.cyvarix.clean.function.clean.event.CleanChangedEvent;
import com.cyvarix.clean.function.clean.event.Message;
import com.cyvarix.clean.function.clean.util.CleanUtils;
import com.cyvarix.clean.function.clean.widget.AniRecycleView;
import com.cyvarix.clean.function.clean.widget.CleanItemAnimator;
import com.cyvarix.clean.function.cpu.StatusNestedScrollView;
import com.cyvarix.clean.function.removeads.RemoveAdsActivity;
import com.cyvarix.clean.utils.NavigationHelper;
import com.cyvarix.core.clean.JunkCleaner;
import com.cyvarix.core.clean.junk.CacheJunkItem;
import com.cyvarix.core.clean.junk.JunkItem;
import com.cyvarix.core.clean.junk.MemJunkItem;
import com.cyvarix.core.clean.event.CountEvent;
import com.cyvarix.core.clean.event.CleanEvent;
import com.cyvarix.core.clean.event.CleanProgressEvent;
import com.cyvarix.core.clean.util.AppInfoUtil;
import com.cyvarix.core.prefs.SettingsPrefs;
import com.cyvarix.core.prefs.SizeFormat;
import com.cyvarix.core.prefs.SystemInfo;
import com.cyvarix.publisher.AdConfig;
import com.cyvarix.publisher.AdManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CleanPresenter implements View.OnClickListener {

    /**
     * At most one decimal and at least one integer digit: 1536 / 1024 = 1.5 gives "1.5", 2048 /
     * 1024 = 2.0 gives "2".
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("#0.#");

    private CleanActivity activity;
    /**
     * Capacity matches the icon cap of 10 that loadIcons counts against.
     */
    private List<Drawable> icons = new ArrayList<>(10);
    private List<CleanItem> items;
    private TextView sizeText;
    private TextView unitText;
    private TextView progressText;
    private ProgressBar progressBar;
    private TextView titleText;
    private Button cleanButton;
    private RelativeLayout progressLayout;
    private AniRecycleView recyclerView;
    private CleanAdapter adapter;
    private ValueAnimator sizeAnimator;
    private JunkCleaner cleaner;
    private AnimatorSet animatorSet;
    /**
     * Time of the last scanned-path text update, used to throttle it to one per 300 ms.
     */
    private long lastUpdateTime;
    private RelativeLayout resultLayout;
    private ImageView cleanIcon;
    private ImageView sparkIcon;
    private RelativeLayout popLayout;
    /**
     * Last percent shown on the progress bar; smaller steps are skipped.
     */
    private float lastProgress = 0;
    private StatusNestedScrollView scrollView;
    private LottieAnimationView lottieView;
    private TextView resultSizeText;
    private TextView resultUnitText;
    private long selectedSize;
    private List<JunkItem> memItems;
    private List<JunkItem> cacheItems;

    CleanPresenter(CleanActivity cleanActivity) {
        activity = cleanActivity;
    }

    private void showSize(float sum) {
        // Stops the counting animation so it cannot overwrite the real size; listeners go first so
        // no final update writes to sizeText.
        if (sizeAnimator != null) {
            sizeAnimator.removeAllUpdateListeners();
            sizeAnimator.cancel();
            sizeAnimator = null;
        }
        adapter.updateSizeLabels();
        setSizeAndUnit(sum, sizeText, unitText);
    }

    private void setSizeAndUnit(float sum, TextView sizeView, TextView unitView) {
        Log.e("CleanActivityPresenter", "setSizeAndUnit sum : " + sum);
        // Binary thresholds: 1,500,000 is at least 1,048,576 but below 1024³, so it shows 1500000
        // / 1048576 ≈ 1.43, formatted "1.4", with "MB".
        if (sum < 1024) {
            sizeView.setText(decimalFormat.format(sum));
            unitView.setText("B");
        } else if (sum < 1024 * 1024) {
            sizeView.setText(decimalFormat.format(sum / 1024));
            unitView.setText("KB");
        } else if (sum < 1024 * 1024 * 1024) {
            sizeView.setText(decimalFormat.format(sum / 1024 / 1024));
            unitView.setText("MB");
        } else {
            sizeView.setText(decimalFormat.format(sum / 1024 / 1024 / 1024));
            unitView.setText("GB");
        }
    }

    @SuppressLint("SetTextI18n")
    private void setupItems() {
        progressText.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        titleText.setText(R.string.calm_the_senses_thing_is_over);
        cleanButton.setOnClickListener(this);
        // Built from the size and unit texts that showSize has just set, so setupItems must run
        // after it; the unit follows the number with no space.
        cleanButton.setText(activity.getResources().getString(R.string.clean_clear) + " " + sizeText.getText().toString().trim()
                + unitText.getText().toString().trim());
        // Reloads the item list on every call, replacing what the adapter showed before.
        items = CleanUtils.loadAllItems(activity);
        adapter.setItems(items);
    }

    /**
     * Besides icons this fills memItems, cacheItems and selectedSize, which onClick reads right
     * after. memItems is set only when group 4 of the cleaner has items, otherwise it keeps its
     * previous value, null before the first click; cacheItems is always set.
     */
    private void loadIcons() {
        int length = 0;
        // Memory icons are gathered only when cleaner group 4 has entries, and they come from list
        // group 0.
        if (cleaner.getItems(4).size() != 0) {
            memItems = CleanUtils.loadChildren(this.items, 0);
            length = icons.size();
            for (final JunkItem item : memItems) {
                final MemJunkItem memJunkItem = (MemJunkItem) item;
                // length counts every item looked at, even one whose icon is null, so at most 10
                // minus the starting icon count items are looked up; starting with 3 icons, at
                // most 7 are.
                int i = length + 1;
                if (length < 10) {
                    final Drawable icon = AppInfoUtil.getAppIcon(activity, memJunkItem.getPath());
                    if (icon != null) {
                        icons.add(icon);
                    }
                    length = i;
                } else {
                    break;
                }
            }
        }

        this.cacheItems = CleanUtils.loadChildren(items, 1);
        // Cache icons are gathered only when cleaner group 0 has entries; length restarts from the
        // current icon count, and entries that are not CacheJunkItem are skipped without counting.
        if (cleaner.getItems(0).size() != 0) {
            length = icons.size();
            for (final JunkItem junkItem : this.cacheItems) {
                if (junkItem instanceof CacheJunkItem) {
                    final CacheJunkItem cacheJunkItem = (CacheJunkItem) junkItem;
                    int i = length + 1;
                    if (length < 10) {
                        final Drawable icon = AppInfoUtil.getAppIcon(activity, cacheJunkItem.getPackageName());
                        if (icon != null) {
                            icons.add(icon);
                        }
                        length = i;
                    } else {
                        break;
                    }
                }
            }
        }
        // length is read once, so the three fixed icons are all added or none: with 9 icons
        // already, the list ends at 12.
        length = icons.size();
        if (length < 10) {
            icons.add(activity.getResources().getDrawable(R.drawable.page_clean_notification));
        }
        if (length < 10) {
            icons.add(activity.getResources().getDrawable(R.drawable.page_clean_others));
        }
        if (length < 10) {
            icons.add(activity.getResources().getDrawable(R.drawable.page_clean_temp));
        }
        selectedSize = CleanUtils.totalSelectedSize(items);
    }

    @SuppressLint("SetTextI18n")
    private void playCleanAnimation() {
        progressLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        // Element 0 is the number text and element 1 the unit, formatted with the same "#0.#"
        // pattern.
        final String[] formatSizeParts = SizeFormat.formatSizeParts(CleanUtils.totalSelectedSize(items), "#0.#");
        resultSizeText.setText(formatSizeParts[0]);
        resultUnitText.setText(formatSizeParts[1] + " " + activity.getString(R.string.clean));
        // Translation values are pixels; the icon starts 800 px below its place and rises into it.
        final ObjectAnimator iconDropIn = ObjectAnimator.ofFloat(cleanIcon, "translationY", new float[]{800.0f, 0.0f});
        iconDropIn.setDuration(400L);
        final ObjectAnimator iconBounce = ObjectAnimator.ofFloat(cleanIcon, "translationY", new float[]{0.0f, 120.0f, 0.0f, 120.0f, 0.0f});
        iconBounce.setDuration(2200L);
        iconBounce.setInterpolator(new LinearInterpolator());
        final ObjectAnimator iconDropOut = ObjectAnimator.ofFloat(cleanIcon, "translationY", new float[]{0.0f, 800.0f});
        iconDropOut.setDuration(400L);
        final ObjectAnimator sparkFadeIn = ObjectAnimator.ofFloat(sparkIcon, "alpha", new float[]{0.0f, 1.0f});
        sparkFadeIn.setDuration(200L);
        sparkFadeIn.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(final Animator animator) {
                super.onAnimationStart(animator);
                sparkIcon.setVisibility(View.VISIBLE);
            }
        });
        final ObjectAnimator sparkPulse = ObjectAnimator.ofFloat(sparkIcon, "scaleX", new float[]{1.3f, 1.1f, 1.3f, 1.1f, 1.3f});
        sparkPulse.setDuration(2200L);
        sparkPulse.setInterpolator(new LinearInterpolator());
        final ObjectAnimator sparkFadeOut = ObjectAnimator.ofFloat(sparkIcon, "alpha", new float[]{1.0f, 0.0f});
        final ObjectAnimator sparkDropOut = ObjectAnimator.ofFloat(sparkIcon, "translationY", new float[]{0.0f, 1600.0f});
        final ObjectAnimator sparkShrink = ObjectAnimator.ofFloat(sparkIcon, "scaleX", new float[]{1.4f, 0.0f});
        sparkFadeOut.setDuration(400L);
        sparkDropOut.setDuration(400L);
        sparkShrink.setDuration(400L);
        final PropertyValuesHolder popScaleX = PropertyValuesHolder.ofFloat("scaleX", new float[]{1.0f, 0.0f});
        final PropertyValuesHolder popScaleY = PropertyValuesHolder.ofFloat("scaleY", new float[]{1.0f, 0.0f});
        final PropertyValuesHolder popDrop = PropertyValuesHolder.ofFloat("translationY", new float[]{0.0f, 600.0f});
        final PropertyValuesHolder popFade = PropertyValuesHolder.ofFloat("alpha", new float[]{1.0f, 0.0f});
        // One run shrinks the pop layout to nothing on both axes while it drops 600 px and fades
        // out.
        final ObjectAnimator popAnimator = ObjectAnimator.ofPropertyValuesHolder(popLayout, new PropertyValuesHolder[]{popScaleX, popScaleY, popDrop, popFade});
        popAnimator.setDuration(1100L);
        popAnimator.setRepeatCount(1);
        // The second 1100 ms run starts again from full size, matching the 2200 ms bounce.
        popAnimator.setRepeatMode(ValueAnimator.RESTART);
        popAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(final Animator animator) {
                super.onAnimationStart(animator);
                popLayout.setVisibility(View.VISIBLE);
            }
        });
        animatorSet = new AnimatorSet();
        // Timeline: 0–400 ms the icon drops in; 400–2600 ms it bounces twice while the spark fades
        // in over 200 ms and pulses and the pop layout runs twice; 2600–3000 ms the icon falls and
        // the spark fades, drops and shrinks.
        animatorSet.play(iconDropIn);
        animatorSet.play(iconBounce).with(sparkFadeIn).with(sparkPulse).with(popAnimator).after(iconDropIn);
        animatorSet.play(iconDropOut).with(sparkFadeOut).with(sparkDropOut).with(sparkShrink).after(iconBounce);
        animatorSet.start();
        // The listener is added after start but still sees the end, which comes about 3000 ms
        // later; it switches to the result view.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(final Animator animator) {
                super.onAnimationEnd(animator);
                showResult();
            }
        });
    }

    @SuppressLint("InflateParams")
    void initViews() {
        // Registration makes the four @Subscribe methods live; release must unregister to match.
        EventBus.getDefault().register(this);
        cleaner = JunkCleaner.getInstance();
        lastUpdateTime = 0;

        sizeText = activity.findViewById(R.id.tv_size);
        unitText = activity.findViewById(R.id.tv_unit);
        progressText = activity.findViewById(R.id.tv_bottom_text);
        progressBar = activity.findViewById(R.id.pb_progress_bar);
        titleText = activity.findViewById(R.id.tv_title);
        cleanButton = activity.findViewById(R.id.btn_clean_button);

        progressLayout = activity.findViewById(R.id.rl_progress);
        recyclerView = activity.findViewById(R.id.recyclerView);
        // One span lays the items out as a single column.
        final GridLayoutManager layoutManager = new GridLayoutManager(activity, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new CleanItemAnimator());
        adapter = new CleanAdapter(activity);
        recyclerView.setAdapter(adapter);

        resultLayout = activity.findViewById(R.id.rl_result);
        cleanIcon = activity.findViewById(R.id.iv_clean_icon);
        sparkIcon = activity.findViewById(R.id.iv_spark_icon);
        popLayout = activity.findViewById(R.id.rl_pop);

        scrollView = activity.findViewById(R.id.sv_cleaned);
        lottieView = activity.findViewById(R.id.lottie);
        scrollView.attachActivity(activity);
        resultSizeText = activity.findViewById(R.id.size);
        resultUnitText = activity.findViewById(R.id.unit);

        ViewGroup adLayout = activity.findViewById(R.id.ll_ad_layout);
        AdConfig adConfig = new AdConfig(1);
        adConfig.showIcon = true;
        adConfig.setShowMedia(true);
        AdManager.getInstance().showNativeAd(adLayout, "cache_result", adConfig);

        RecyclerView cardRecyclerView = activity.findViewById(R.id.rv_card_container);
        LinearLayoutManager manager = new LinearLayoutManager(activity);

        cardRecyclerView.setLayoutManager(manager);
        cardRecyclerView.setNestedScrollingEnabled(false);
        CardAdapter cardAdapter = new CardAdapter(activity);
        cardAdapter.setItems(CardManager.getInstance().pickCards(0));
        cardRecyclerView.setAdapter(cardAdapter);

        SettingsPrefs pref = SettingsPrefs.getInstance();
        /*去广告按钮*/
        if (pref.getBoolean("is_pro", false)) {
            activity.findViewById(R.id.btn_remove_ad).setVisibility(View.GONE);
        }
        activity.findViewById(R.id.btn_remove_ad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, RemoveAdsActivity.class));
            }
        });
    }

    void startSizeAnimation() {
        // Runs only while the cleaner reports no size yet: it counts from 0 to (total minus
        // available memory) / 1024 / 1024 / 5 over 10 s, so a difference of 3,221,225,472 gives
        // 3072 / 5 = 614.
        if (cleaner.getTotalSize() == 0) {
            sizeAnimator = ValueAnimator.ofInt(new int[]{0, (int) ((SystemInfo.getTotalMemory() - SystemInfo
                    .getAvailableMemory(activity)) / 1024 / 1024 / 5)});
            sizeAnimator.setInterpolator(new LinearInterpolator());
            sizeAnimator.setDuration(10000L);
            sizeAnimator.start();
            sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                    final int intValue = (int) valueAnimator.getAnimatedValue();
                    // Only even values are written, halving text updates; the unit text is left
                    // unchanged.
                    if (intValue % 2 == 0) {
                        sizeText.setText(String.valueOf(intValue));
                    }
                }
            });
        }
    }

    void refreshSize() {
        // Used when scan results already exist, so the real size and item list appear at once.
        showSize(cleaner.getTotalSize());
        progressText.setVisibility(View.INVISIBLE);
        setupItems();
    }

    void showResult() {
        progressLayout.setVisibility(View.GONE);
        // Hides both the progress and cleaning layouts, so this works both straight from onCreate
        // and at the end of the clean animation.
        resultLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        SettingsPrefs pref = SettingsPrefs.getInstance();
        /*去广告按钮*/
        if (pref.getBoolean("is_pro", false)) {
            activity.findViewById(R.id.btn_remove_ad).setVisibility(View.GONE);
        }
        lottieView = activity.findViewById(R.id.lottie);
        /*动画*/
        Animation anim = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.top_cleaned_view_enter);
        scrollView.startAnimation(anim);
        lottieView.setAnimation("clean.json");
        lottieView.setImageAssetsFolder("clean");
        lottieView.loop(false);
        // Plays once from the "clean.json" asset, with its images read from the "clean" folder.
        lottieView.playAnimation();
        NavigationHelper.showRateUsIfDue(activity);
    }

    void release() {
        EventBus.getDefault().unregister(this);

        if (null != icons) {
            // Drops the Drawable references held for the clean animation.
            icons.clear();
        }
        if (null != animatorSet) {
            // Listeners are removed before cancel, since cancelling fires onAnimationEnd, which
            // would otherwise call showResult on a destroyed screen.
            animatorSet.removeAllListeners();
            animatorSet.cancel();
            animatorSet = null;
        }
        if (lottieView != null) {
            lottieView.cancelAnimation();
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.btn_clean_button:
                // The OK result is set on every clean click, including the one that only shows a
                // toast.
                activity.setResult(Activity.RESULT_OK);
                loadIcons();
                // Nothing selected: if the scan found junk, the user is told to select items and
                // nothing else happens; if it found none, an empty clean runs and the result
                // appears without the animation.
                if (selectedSize == 0) {
                    if (cleaner.getTotalSize() != 0) {
                        Toast.makeText(activity, activity.getString(R.string.selected_items_ashore), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    SettingsPrefs.getInstance().putLong("last_clean_junk", System.currentTimeMillis());
                    // Empty lists for groups 0 and 1 replace any earlier items before the clean
                    // starts.
                    cleaner.addItems(new ArrayList(), 0);
                    cleaner.addItems(new ArrayList(), 1);
                    cleaner.startClean(activity);
                    cleanButton.setVisibility(View.GONE);
                    recyclerView.setScaleY(0.0f);
                    showResult();
                    return;
                }
                SettingsPrefs.getInstance().putLong("last_clean_junk", System.currentTimeMillis());
                // Memory items go to cleaner group 0 and cache items to group 1, the same groups
                // the empty-clean path fills.
                cleaner.addItems(memItems, 0);
                cleaner.addItems(cacheItems, 1);
                cleaner.startClean(activity);
                // Posts the formatted total of the selected items before the animation starts.
                EventBus.getDefault().post(new Message(SizeFormat.formatSizeWithPattern(CleanUtils.totalSelectedSize(items), "#0.#")));
                playCleanAnimation();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("SetTextI18n")
    public void onMessageEvent(CleanChangedEvent event) {
        // Recomputes the button label from the current selection whenever items change, formatting
        // the total with the "#0.#" pattern.
        cleanButton.setText(activity.getResources().getString(R.string.clean_clear) + " " + SizeFormat.formatSizeWithPattern
                (CleanUtils.totalSelectedSize(items), "#0.#"));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CountEvent event) {
        // Spinner resets apply only during the scan phase; later count events are ignored.
        if (cleaner.isInScanPhase()) {
            adapter.resetSpinners(event.count);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CleanEvent event) {
        // Shows the cleaner's final total, then rebuilds the item list and button text.
        showSize(cleaner.getTotalSize());
        setupItems();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CleanProgressEvent event) {
        // Progress events outside the scan phase are ignored.
        if (cleaner.isInScanPhase()) {
            showSize(cleaner.getTotalSize());
            // A total of 0 means no item count is known: the path text updates at most every 300
            // ms and the button shows a plain scanning label.
            if (event.total == 0) {
                if (System.currentTimeMillis() - lastUpdateTime > 300) {
                    progressText.setText(String.format(activity.getString(R.string.scan), event.path));
                    lastUpdateTime = System.currentTimeMillis();
                }
                cleanButton.setText(activity.getString(R.string.scanning));
            } else {
                // Integer percent: current 37 of total 200 gives 3700 / 200 = 18.
                final int n = event.current * 100 / event.total;
                // Skips an update unless the percent rose by at least 1 or this is the last event;
                // with 18 shown, another 18 is skipped, while current == total always updates.
                if ((event.current != event.total) && (n - lastProgress < 1)) {
                    return;
                }
                lastProgress = n;
                progressBar.setProgress(n);
                progressText.setText(String.format(activity.getString(R.string.scan), event.path));
                cleanButton.setText(String.format(activity.getString(R.string.scan_progress), n));
            }
        }
    }
}
