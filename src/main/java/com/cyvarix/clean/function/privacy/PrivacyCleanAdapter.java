/*
 * Shows three fixed privacy rows and plays a slide-out animation down them, one row at a time.
 * Each row's icon, title and description format come from parallel arrays indexed by adapter
 * position, so the items list must follow the same order. animatingPosition decides both which
 * rows are hidden and which row animates. Each finished animation advances it and rebinds, and
 * passing the last row calls the AnimationFinishListener.
 */
package com.cyvarix.clean.function.privacy;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvarix.clean.R;

import java.util.List;

public class PrivacyCleanAdapter extends RecyclerView.Adapter {

    /**
     * Index 0 is the clipboard, 1 is browser history and 2 is sensitive apps; titleResIds and
     * descResIds use the same order.
     */
    private static final int[] iconResIds = new int[] {
            R.drawable.ic_privacy_clipboard,
            R.drawable.ic_privacy_history,
            R.drawable.ic_privacy_apps
    };

    private static final int[] titleResIds = new int[] {
            R.string.privacy_clipboard,
            R.string.privacy_browser_history,
            R.string.privacy_sensitive_apps
    };

    private static final int[] descResIds = new int[] {
            R.string.privacy_clipboard_desc,
            R.string.privacy_browser_history_desc,
            R.string.privacy_sensitive_apps_desc
    };

    /**
     * Called once the animation has passed the last row.
     */
    public interface AnimationFinishListener {

        void onFinished();
    }

    private Context context;

    private List<PrivacyCleanItem> items;

    /* Indicates which position is being animating */
    private int animatingPosition;

    private AnimationFinishListener listener;

    public PrivacyCleanAdapter(Context context) {
        this.context = context;

        // -1 is below every position, so no row is hidden and none animates until restart sets the
        // value to 0.
        animatingPosition = -1;
    }

    /**
     * Moves the animation to the next row. For example, with 3 items, after row 2 ends the value
     * becomes 3, which meets items.size(), so the listener fires and nothing is rebound. For lower
     * values notifyDataSetChanged rebinds, so the new row starts animating and the earlier rows
     * stay GONE.
     */
    private void advancePosition() {
        animatingPosition++;

        if (animatingPosition >= items.size()) {
            if (listener != null) {
                listener.onFinished();
            }
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Starting from 0 hides nothing yet and makes row 0 animate on the rebind.
     */
    public void restart() {
        animatingPosition = 0;
        notifyDataSetChanged();
    }

    public void setListener(AnimationFinishListener listener) {
        this.listener = listener;
    }

    public void setItems(List<PrivacyCleanItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Returns zero before setItems, while items is still null.
        return items == null ? 0 : items.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;

        TextView titleView;

        TextView descriptionView;

        ItemViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_privacy_title);
            descriptionView = itemView.findViewById(R.id.tv_privacy_desc);
            iconView = itemView.findViewById(R.id.iv_privacy_icon);
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ItemViewHolder viewHolder = (ItemViewHolder) holder;

        // Rows before the animating one have slid out; the others show, whichever row the holder
        // was bound to before.
        viewHolder.itemView.setVisibility(position < animatingPosition ? View.GONE : View.VISIBLE);
        // The arrays are indexed directly by position, so positions are limited to their three
        // entries.
        viewHolder.iconView.setImageResource(iconResIds[position]);
        viewHolder.titleView.setText(context.getString(titleResIds[position]));

        if (position < items.size()) {
            PrivacyCleanItem item = items.get(position);

            // The description resource is a format string with one argument, which is filled with
            // the item's count.
            String text = String.format(context.getString(descResIds[position]), item.count);
            viewHolder.descriptionView.setText(text);
        }

        if (position == animatingPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.privacy_item_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hides the row at once; the rebind in advancePosition then keeps it GONE
                    // through the position rule.
                    viewHolder.itemView.setVisibility(View.GONE);
                    advancePosition();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // Only the row at animatingPosition gets an animation, so the rows play strictly one
            // after another.
            holder.itemView.startAnimation(animation);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.privacy_clean_item, parent, false);

        return new ItemViewHolder(itemView);
    }
}
