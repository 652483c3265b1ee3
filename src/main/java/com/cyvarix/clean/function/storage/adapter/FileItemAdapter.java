/*
 * Shows a list of MediaItems as rows with a thumbnail loaded from each item's path, plus its name,
 * modification time, size and a checkbox. Positions map one to one onto list indices, and the
 * final index uses a separate layout. Tapping a row opens FileInfoDialog; tapping the check icon
 * flips the item's selected flag in place and reports the new state and index to the optional
 * StorageSelectionCallback. Callers replace the list with setItems, or call refresh after changing
 * items themselves.
 */
package com.cyvarix.clean.function.storage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cyvarix.clean.R;
import com.cyvarix.clean.dialog.FileInfoDialog;
import com.cyvarix.clean.function.storage.callback.StorageSelectionCallback;
import com.cyvarix.core.media.MediaItem;
import com.cyvarix.core.prefs.SizeFormat;
import com.cyvarix.core.prefs.TimeFormat;

import java.util.ArrayList;
import java.util.List;

public class FileItemAdapter extends RecyclerView.Adapter {

    /**
     * The initial empty list is always overwritten by the constructor argument.
     */
    private List<MediaItem> items = new ArrayList<>();

    private Context context;
    private StorageSelectionCallback listener;

    public FileItemAdapter(Context context, List<MediaItem> items) {
        this.items = items;
        this.context = context;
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
        // Example: with 5 items, position 4 gets type 2 and positions 0 to 3 get type 1; a single
        // item is also the last one and gets type 2.
        return (position == items.size() - 1)? 2 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {

        FileItemViewHolder vh = (FileItemViewHolder) holder;

        int position = holder.getAdapterPosition();

        MediaItem item = items.get(position);

        // Loads the image from the file path, showing the placeholder until the load finishes and
        // center-cropping the result into the thumbnail.
        Glide.with(context).load(item.path).apply(new RequestOptions().placeholder(R.drawable.video_thumb_error).centerCrop()).into(vh.thumbnail);

        vh.size.setText(SizeFormat.formatSize(item.size));
        vh.title.setText(item.displayName);
        vh.time.setText(TimeFormat.formatDateTime(item.dateModified));

        vh.checkIcon.setImageResource(item.selected ? R.drawable.video_check_on : R.drawable.video_check_off);

        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the item up again at click time, in whatever list the field then holds, at
                // the position captured during binding.
                new FileInfoDialog(context, items.get(position)).show();
            }
        });

        // Here the check icon itself is the tap target, and it is updated directly without
        // rebinding the row.
        vh.checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (item.selected) {
                    vh.checkIcon.setImageResource(R.drawable.video_check_off);
                    item.selected = false;
                } else {
                    vh.checkIcon.setImageResource(R.drawable.video_check_on);
                    item.selected = true;
                }

                if (listener != null) {
                    listener.onCheckChanged(item.selected, position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;

        if (viewType == 1) {
            // Both layouts are bound by the same holder, so each must contain the view ids looked
            // up below.
            view = LayoutInflater.from(context).inflate(R.layout.item_video_grid, null);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_video_grid_last, null);
        }

        return new FileItemViewHolder(view);
    }

    public static class FileItemViewHolder extends RecyclerView.ViewHolder {


        ImageView thumbnail;
        TextView title;
        TextView time;
        TextView size;
        ImageView checkIcon;

        public FileItemViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.iv_video_item_thumb);
            title = itemView.findViewById(R.id.tv_video_item_title);
            time = itemView.findViewById(R.id.tv_video_item_time);
            size = itemView.findViewById(R.id.tv_video_item_size);
            checkIcon = itemView.findViewById(R.id.iv_video_item_check);
        }
    }
}
