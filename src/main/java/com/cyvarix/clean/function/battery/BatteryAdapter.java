/*
 * Shows a list of power-saving items in which only the row at position 0 runs a progress
 * animation. When that animation ends, the adapter notifies its ItemListener. The controller then
 * applies and removes the head item through getItem and removeFirst, which re-binds the list so
 * the next item becomes position 0 and animates in turn. Each item's type picks its title string,
 * and its unit sets the fill level of the row's wave.
 */
package com.cyvarix.clean.function.battery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvarix.clean.R;
import com.cyvarix.clean.function.battery.widget.ShaderWaveView;
import com.cyvarix.core.battery.BatteryUtils;
import com.cyvarix.core.battery.SaveItem;

import java.util.ArrayList;
import java.util.List;

public class BatteryAdapter extends RecyclerView.Adapter {
  /**
   * Called once the position-0 row's progress animation has ended.
   */
  public static interface ItemListener {
    void onFirstItemDone();
  }

  /**
   * Indexed by SaveItem.type in onBindViewHolder, so a type must lie in 0 to 7.
   */
  private static final int[] messageIds = {
      R.string.battery_item_base, R.string.battery_item_rotate, R.string.battery_item_sync,
      R.string.battery_item_other, R.string.battery_item_timeout, R.string.battery_item_hotspot, R.string.battery_item_haptic,
      R.string.battery_item_vibration
  };

  private class ItemHolder extends RecyclerView.ViewHolder {
    TextView titleText;
    TextView valueText;
    ProgressBar progressBar;
    ImageView checkIcon;
    ImageView doneIcon;
    ShaderWaveView waveView;

    public ItemHolder(View itemView) {
      super(itemView);
      titleText = itemView.findViewById(R.id.titleText);
      valueText = itemView.findViewById(R.id.valueText);
      progressBar = itemView.findViewById(R.id.progressBar);
      checkIcon = itemView.findViewById(R.id.checkIcon);
      doneIcon = itemView.findViewById(R.id.doneIcon);
      waveView = itemView.findViewById(R.id.itemWaveView);
    }
  }

  private ItemListener listener;
  private List<SaveItem> items = new ArrayList<>();

  public SaveItem getItem(int position) {
    // Returns null rather than throwing when position is at or past the end of the list.
    return items.size() > position ? items.get(position) : null;
  }

  /**
   * Remove first item
   */
  public void removeFirst() {
    // ArrayList.remove(0) throws on an empty list. The full refresh re-binds every row, so the new
    // head row starts its own animation.
    items.remove(0);
    notifyDataSetChanged();
  }

  public void setListener(ItemListener listener) {
    this.listener = listener;
  }

  /**
   * Add new items to the list
   */
  public void addItems(List<SaveItem> data) {
    items.addAll(data);
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    final ItemHolder itemHolder = (ItemHolder)holder;
    Context context = itemHolder.titleText.getContext();
    SaveItem item = items.get(position);
    itemHolder.titleText.setText(context.getString(messageIds[item.type]));
    // Fill ratio is 0.07 × (unit + 1): unit 0 gives 0.07 and unit 9 gives 0.7.
    itemHolder.waveView.setWaterLevelRatio((0.7f * (item.unit + 1)) / 10);

    // A zero or negative amount shows an empty value instead of a formatted duration.
    if (item.amount > 0) {
      itemHolder.valueText.setText(BatteryUtils.formatSeconds(context, item.amount));
    } else {
      itemHolder.valueText.setText("");
    }

    // Holders are recycled, so a row that earlier showed the done icon must be reset to an empty,
    // visible progress bar.
    itemHolder.progressBar.setProgress(0);
    itemHolder.progressBar.setVisibility(View.VISIBLE);
    itemHolder.doneIcon.setVisibility(View.GONE);
    if (position == 0) {
      // Only the head row animates, from 0 to 500 over 500 ms at a linear rate.
      ObjectAnimator animator = ObjectAnimator.ofInt(itemHolder.progressBar, "progress", 0, 500);
      animator.setDuration(500);
      animator.setInterpolator(new LinearInterpolator());
      animator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          // Swaps the progress bar for the done icon before telling the listener.
          itemHolder.progressBar.setVisibility(View.GONE);
          itemHolder.doneIcon.setVisibility(View.VISIBLE);

          if (listener != null) {
            listener.onFirstItemDone();
          }
        }
      });
      animator.start();
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_battery_save, parent, false);
    return new ItemHolder(view);
  }
}
