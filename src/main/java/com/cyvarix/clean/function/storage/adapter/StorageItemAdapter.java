/*
 * Shows a list of MediaItems as rows with a thumbnail loaded from each item's path, plus its name,
 * modification time, formatted size and a checkbox. Adapter positions equal list indices, and the
 * last index gets its own layout. Tapping a row opens FileInfoDialog; tapping the check area flips
 * the item's selected flag in place and passes the new state and index to the optional
 * StorageSelectionCallback. The caller owns the list: setItems swaps it and redraws, while refresh
 * only redraws after outside changes.
 */
package com.cyvarix.clean.function.storage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvarix.clean.R;
import com.cyvarix.clean.dialog.FileInfoDialog;
import com.cyvarix.clean.function.storage.callback.StorageSelectionCallback;
import com.cyvarix.core.media.MediaItem;
import com.cyvarix.core.prefs.SizeFormat;
import com.cyvarix.core.prefs.TimeFormat;

import java.util.List;

public class StorageItemAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<MediaItem> items;
    /**
     * Optional; while null, taps still change the items' selection but nobody is notified.
     */
    private StorageSelectionCallback listener;

    public StorageItemAdapter(Context context, List<MediaItem> items) {
        this.context = context;
        this.items = items;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void setListener(StorageSelectionCallback listener) {
        this.listener = listener;
    }

    public void setItems(List<MediaItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // the last item uses its own layout
    @Override
    public int getItemViewType(int position) {
        // Example: with 3 items only position 2 is type 2; with one item, position 0 is the last
        // and gets type 2.
        return (position == items.size() - 1)? 2 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {

        // Captured once; the click listeners below keep using this value, not the row's position
        // at click time.
        int position = holder.getAdapterPosition();

        StorageItemViewHolder vh = (StorageItemViewHolder) holder;

        MediaItem item = items.get(position);

        // Loaded from the file path with Glide's default options, without a placeholder or crop
        // setting.
        Glide.with(context).load(item.path).into(vh.thumbnail);

        vh.title.setText(item.displayName);

        vh.time.setText(TimeFormat.formatDateTime(item.dateModified));

        vh.size.setText(SizeFormat.formatSize(item.size));

        vh.checkIcon.setImageResource(item.selected ?
                R.drawable.ic_checkbox_on : R.drawable.ic_checkbox_off);

        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FileInfoDialog(context, items.get(position)).show();
            }
        });

        // The whole check area takes the tap, and the icon is swapped directly without rebinding
        // the row.
        vh.checkArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (item.selected) {
                    vh.checkIcon.setImageResource(R.drawable.ic_checkbox_off);
                    item.selected = false;
                } else {
                    vh.checkIcon.setImageResource(R.drawable.ic_checkbox_on);
                    item.selected = true;
                }

                if (listener != null) {
                    // Reports the same index used for items.get, since this list has no header
                    // row.
                    listener.onCheckChanged(item.selected, position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;

        // Both layouts go through the same holder, so each must contain the view ids looked up
        // below.
        if (viewType == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.item_storage_media, null);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_storage_media_last, null);
        }

        return new StorageItemViewHolder(view);
    }

    /**
     * Holds the row's views, looked up once when the row is created.
     */
    private static class StorageItemViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView checkIcon;

        TextView title;
        TextView size;
        TextView time;

        RelativeLayout checkArea;

        public StorageItemViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.iv_storage_item_thumb);
            checkIcon = itemView.findViewById(R.id.iv_storage_item_check);

            title = itemView.findViewById(R.id.tv_storage_item_title);
            size = itemView.findViewById(R.id.tv_storage_item_size);
            time = itemView.findViewById(R.id.tv_storage_item_time);

            checkArea = itemView.findViewById(R.id.rl_media_check_area);
        }
    }
}
