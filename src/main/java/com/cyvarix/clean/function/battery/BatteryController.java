/*
 * Runs the battery-saving screen. refreshData loads save items into the adapter and sums their
 * seconds. Each time the head row finishes animating, onFirstItemDone applies that item through
 * PowerSaver, removes it, releases a bubble and refreshes the total from BatteryTracker. After the
 * last item, showResult shrinks the top layout and reveals the result and summary panels. When
 * finalWaveView completes, onComplete flies it onto the battery icon. initViews must run before
 * refreshData or any callback, because it sets every view field.
 */
package com.cyvarix.clean.function.battery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvarix.clean.R;
import com.cyvarix.clean.function.battery.widget.BatteryBubbleView;
import com.cyvarix.clean.function.battery.widget.BatteryWaveView;
import com.cyvarix.clean.function.card.CardAdapter;
import com.cyvarix.clean.function.card.CardManager;
import com.cyvarix.clean.function.cpu.StatusNestedScrollView;
import com.cyvarix.core.battery.BatteryTracker;
import com.cyvarix.core.battery.BatteryUtils;
import com.cyvarix.core.battery.PowerSaver;
import com.cyvarix.core.battery.SaveItem;
import com.cyvarix.clean.utils.NavigationHelper;
import com.cyvarix.publisher.AdConfig;
import com.cyvarix.publisher.AdManager;

import java.util.List;

public class BatteryController implements BatteryAdapter.ItemListener, BatteryBubbleView.BubbleListener, BatteryWaveView.CompleteListener {
  private BatterySaveActivity activity;
  private RecyclerView itemList;
  private BatteryAdapter adapter;
  private TextView totalText;
  private ViewGroup focusLayout;
  private View iconContainer;
  private BatteryBubbleView bubbleView;
  private TextView resultText;
  private int totalValue;
  private ViewGroup resultLayout;
  private ViewGroup summaryLayout;
  private BatteryWaveView waveView;
  private BatteryWaveView finalWaveView;
  private ImageView batteryIcon;
  private StatusNestedScrollView scrollView;

  public BatteryController(BatterySaveActivity activity) {
    this.activity = activity;
  }

  /**
   * Example: amounts of 120 and 300 give totalValue 420, which showResult later formats into the
   * result text.
   */
  private void computeTotal(List<SaveItem> items) {
    totalValue = 0;
    for (SaveItem item : items) {
      totalValue += item.amount;
    }
  }

  private void showResult() {
    // A zero total, as on the charging path, switches waveView with setStateResult before the
    // shrink.
    if (totalValue == 0) {
      waveView.setStateResult();
    }
    // With the pivot at the top edge, the scale from 1.0 to about 0.563 over 400 ms pulls the
    // layout up toward its top.
    focusLayout.setPivotY(0);
    ValueAnimator animator = ObjectAnimator.ofFloat(focusLayout, View.SCALE_Y, 1.0f, 0.56296295f);
    animator.setDuration(400);
    animator.setInterpolator(new LinearInterpolator());
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        // After the shrink, the item list is hidden, the result and summary panels fade in with
        // their own animations, and the rate prompt check runs last.
        resultLayout.setVisibility(View.VISIBLE);
        resultText.setText(BatteryUtils.formatSeconds(activity, totalValue));
        itemList.setVisibility(View.GONE);
        summaryLayout.setVisibility(View.VISIBLE);
        Animation myRotateAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.rotate_in);
        summaryLayout.startAnimation(myRotateAnimation);

        Animation footin = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.foot_in);
        resultLayout.startAnimation(footin);

        NavigationHelper.showRateUsIfDue(activity);
      }
    });
    animator.start();
  }

  @Override
  public void onFirstItemDone() {
    PowerSaver saver = PowerSaver.getInstance();
    // The count is read before removeFirst, so count == 1 means the item just applied was the last
    // one.
    int count = adapter.getItemCount();
    // Guards against a callback arriving with an empty adapter, where getItem and removeFirst
    // would fail.
    if (count >= 1) {
      SaveItem item = adapter.getItem(0);
      saver.applyItem(activity, item);
      // Re-binding after the removal starts the next head row's animation, which calls back here
      // again, so the items are processed one by one.
      adapter.removeFirst();
      bubbleView.addBubble();

      BatteryTracker tracker = BatteryTracker.getInstance();

      // Shows the tracker's total after applyItem's adjustment, not totalValue.
      totalText.setText(BatteryUtils.formatSeconds(activity, tracker.getTotalSeconds()));

      if (count == 1) {
        // All done
        saver.recordSaveTime();
        showResult();
      }
    }
  }

  /**
   * Wires this controller as listener for the adapter, the bubble view and finalWaveView. It also
   * sets the starting total text and fills the ad and card areas below the result.
   */
  public void initViews() {
    scrollView = activity.findViewById(R.id.scrollView);

    itemList = activity.findViewById(R.id.itemList);
    itemList.setLayoutManager(new LinearLayoutManager(activity));
    adapter = new BatteryAdapter();
    itemList.setAdapter(adapter);
    adapter.setListener(this);

    totalText = activity.findViewById(R.id.totalText);
    totalText.setText(BatteryUtils.formatSeconds(activity, BatteryTracker.getInstance().getTotalSeconds()));

    focusLayout = activity.findViewById(R.id.focusLayout);
    focusLayout.setFocusable(true);
    focusLayout.setFocusableInTouchMode(true);
    focusLayout.requestFocus();

    resultLayout = activity.findViewById(R.id.resultLayout);
    iconContainer = activity.findViewById(R.id.iconContainer);
    bubbleView = activity.findViewById(R.id.bubbleView);
    bubbleView.setCompleteListener(this);

    waveView = activity.findViewById(R.id.waveView);
    finalWaveView = activity.findViewById(R.id.finalWaveView);
    // Only finalWaveView reports completion. waveView has no listener, so onComplete fires for the
    // final wave alone.
    finalWaveView.setCompleteListener(this);

    resultText = activity.findViewById(R.id.valueText);
    batteryIcon = activity.findViewById(R.id.batteryIcon);
    summaryLayout = activity.findViewById(R.id.summaryLayout);

    scrollView.attachActivity(activity);

    // Uses the "battery_result" placement key, the same key BatterySaveActivity.onDestroy
    // releases.
    ViewGroup adLayout = activity.findViewById(R.id.adLayout);
    AdConfig config = new AdConfig(1);
    config.preload = true;
    config.setAutoShow(true);
    AdManager.getInstance().showNativeAd(adLayout, "battery_result", config);

    RecyclerView cardList = activity.findViewById(R.id.cardList);
    cardList.setLayoutManager(new LinearLayoutManager(activity));
    // Nested scrolling is off, so the card list moves with the enclosing scroll view instead of
    // scrolling by itself.
    cardList.setNestedScrollingEnabled(false);
    CardAdapter cardAdapter = new CardAdapter(activity);
    cardAdapter.setItems(CardManager.getInstance().pickCards(1));
    cardList.setAdapter(cardAdapter);
  }

  /**
   * Called from each onResume of the activity.
   */
  void refreshData() {
    // Items still running or already done are not listed again when the screen returns.
    if (adapter.getItemCount() > 0 || resultLayout.getVisibility() == View.VISIBLE) {
      return;
    }
    PowerSaver saver = PowerSaver.getInstance();
    // While charging, no items are loaded and the result appears at once with a zero total.
    if (BatteryTracker.getInstance().isCharging()) {
      totalValue = 0;
      showResult();
    } else {
      List<SaveItem> items = saver.getSaveItems(activity.getApplicationContext(), 1);
      adapter.addItems(items);
      computeTotal(items);
      waveView.startAnimation();
      finalWaveView.startAnimation();
    }
  }

  @Override
  public void onBubbleRemoved() {
    // Each bubble that leaves lowers iconContainer's top margin by 2 pixels; after 5 bubbles it is
    // 10 pixels less than at the start.
    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) iconContainer.getLayoutParams();
    params.setMargins(params.leftMargin, params.topMargin - 2, params.rightMargin, params.bottomMargin);
    iconContainer.setLayoutParams(params);
  }

  @Override
  public void onComplete() {
    // With the pivot at the bottom-left corner, the view shrinks toward that corner.
    finalWaveView.setPivotX(0);
    finalWaveView.setPivotY(finalWaveView.getHeight());

    // The width is matched to the icon, and the height ratio is stretched by 2.5. Example: a
    // 100×50 icon and a 400×200 wave give scaleX 0.25 and scaleY 0.625.
    float scaleX = (float)batteryIcon.getWidth() / finalWaveView.getWidth();
    float scaleY = (float)batteryIcon.getHeight() / finalWaveView.getHeight() * 2.5f;

    PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", scaleX);
    PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", scaleY);
    ValueAnimator anim = ObjectAnimator.ofPropertyValuesHolder(finalWaveView, pvhX, pvhY);
    anim.setInterpolator(new LinearInterpolator());

    int[] iconPosition = new int[2];
    batteryIcon.getLocationOnScreen(iconPosition);
    int[] wavePosition = new int[2];
    finalWaveView.getLocationOnScreen(wavePosition);

    // Offsets are screen-position differences. X moves by its offset, while Y animates to the
    // negated offset.
    float translateX = iconPosition[0] - wavePosition[0];
    float translateY = iconPosition[1] - wavePosition[1];

    ValueAnimator translateAnimX = ObjectAnimator.ofFloat(finalWaveView, View.TRANSLATION_X, translateX);
    translateAnimX.setInterpolator(new LinearInterpolator());
    ValueAnimator translateAnimY = ObjectAnimator.ofFloat(finalWaveView, View.TRANSLATION_Y, -translateY);
    translateAnimY.setInterpolator(new LinearInterpolator());

    AnimatorSet animatorSet = new AnimatorSet();
    // Both moves and the scale run together for 1500 ms. The listener, added after start, still
    // gets the end callback because the set runs asynchronously.
    animatorSet.play(translateAnimX).with(translateAnimY).with(anim);
    animatorSet.setDuration(1500);
    animatorSet.start();
    animatorSet.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        finalWaveView.setVisibility(View.GONE);
        batteryIcon.setVisibility(View.VISIBLE);
      }
    });
  }
}
