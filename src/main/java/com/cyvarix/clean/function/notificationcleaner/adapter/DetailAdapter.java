/*
 * Shows one app's captured notifications as rows of title, text and formatted timestamp. The list
 * is replaced as a whole through setItems, which redraws every row, and a null list counts as
 * empty. Tapping a row only reports its position to the ItemRemoveCallback; GroupAdapter supplies
 * that callback, and it does the actual removal and refresh.
 */
package com.cyvarix.clean.function.notificationcleaner.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvarix.clean.R;
import com.cyvarix.clean.function.notificationcleaner.callback.ItemRemoveCallback;
import com.cyvarix.core.notificationcleaner.bean.NotificationItem;
import com.cyvarix.core.prefs.TimeFormat;

import java.util.List;

public class DetailAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<NotificationItem> items;

    /**
     * Must be set before any row is tapped, because the click handler calls it without a null
     * check.
     */
    private ItemRemoveCallback itemRemoveListener;

    public DetailAdapter (Context context) {
        this.context = context;
    }

    public void setItemRemoveListener(ItemRemoveCallback itemRemoveListener) {
        this.itemRemoveListener = itemRemoveListener;
    }

    /**
     * The list is kept by reference, so GroupAdapter can pass group.items itself and its removals
     * show up on the next setItems.
     */
    public void setItems(List<NotificationItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Captured at bind time; it stays correct because each removal is followed by setItems,
        // which rebinds all rows.
        final int adapterPosition = holder.getAdapterPosition();

        DetailViewHolder viewHolder = (DetailViewHolder) holder;
        NotificationItem item = items.get(adapterPosition);

        viewHolder.textView.setText(item.text);
        viewHolder.titleView.setText(item.title);
        viewHolder.timeView.setText(TimeFormat.formatDateTime(item.timestamp));

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemRemoveListener.onItemRemoved(adapterPosition);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View child = LayoutInflater.from(context).inflate(R.layout.item_notification_detail, null);
        return new DetailViewHolder(child);
    }

    /**
     * Holds the three text views of an inflated row.
     */
    private static class DetailViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        TextView timeView;
        TextView titleView;
        public DetailViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_count);
            timeView = itemView.findViewById(R.id.tv_time_stamp);
            titleView = itemView.findViewById(R.id.tv_title);
        }
    }
}
