/*
 * Shows a media list in a RecyclerView with one ad banner row at the top, then one row per
 * MediaItem. Because of the banner, adapter position p binds items.get(p - 1). Each media row
 * shows the item's name, its formatted size, a checkbox, and a subtitle and thumbnail that depend
 * on the media type. Tapping a row opens FileInfoDialog; tapping the check area flips the item's
 * selected flag in place and reports it to the optional StorageSelectionCallback. setItems swaps
 * the list and redraws, while refresh only redraws after the held list or its items were changed
 * from outside.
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
import com.cyvarix.core.media.MediaHelper;
import com.cyvarix.core.media.MediaItem;
import com.cyvarix.core.prefs.SizeFormat;
import com.cyvarix.core.prefs.TimeFormat;
import com.cyvarix.publisher.AdManager;

import java.util.List;

public class BannerItemAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Shared MediaHelper instance, used here only to look up album art for media type 2.
     */
    private MediaHelper storageManager;

    private List<MediaItem> items;
    /**
     * Optional; while null, taps still change the items' selection but nobody is notified.
     */
    private StorageSelectionCallback listener;

    public BannerItemAdapter(Context context, List<MediaItem> items) {
        this.context = context;
        this.items = items;

        this.storageManager = MediaHelper.getInstance();
    }

    /**
     * The adapter does not observe the list, so this must be called after items or their flags are
     * changed directly.
     */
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

    // one extra row for the banner at the top
    @Override
    public int getItemCount() {
        // An empty list still yields one row, the banner.
        return items.size() + 1;
    }

    // 3: banner, 2: last item, 1: other items
    @Override
    public int getItemViewType(int position) {
        // Position 0 is tested first, so an empty list gives the banner type even though 0 equals
        // items.size(). Example: 3 items give positions 0 to 3; position 3 equals items.size(), so
        // it is the last item and binds items.get(2).
        return (position == 0)? 3 : ((position == items.size()) ? 2 : 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {

        // Types 1 and 2 both create BannerItemViewHolder, so this branch covers every media row
        // and only type 3 reaches the banner branch.
        if (holder instanceof BannerItemViewHolder) {

            BannerItemViewHolder viewHolder = (BannerItemViewHolder) holder;

            // Captured at bind time; the click listeners below keep this value rather than the
            // row's position at click time.
            int position = holder.getAdapterPosition();

            // the banner row shifts list indices by one
            MediaItem item = items.get(position -1);

            viewHolder.checkIcon.setImageResource(item.selected ?
                    R.drawable.ic_checkbox_on : R.drawable.ic_checkbox_off);
            viewHolder.title.setText(item.displayName);
            // The view held in time receives the formatted file size, and the view held in size is
            // filled per media type below.
            viewHolder.time.setText(SizeFormat.formatSize(item.size));

            // Only media types 2 and 4 set the subtitle and thumbnail; other types leave whatever
            // those views already show.
            if (item.mediaType == 2) {
                // entries with artist and album art
                viewHolder.size.setText((item.artist == null)? context.getResources()
                        .getString(R.string.unknown_artist) : item.artist);

                // If the album art for albumId cannot be loaded, Glide falls back to the bundled
                // default music image.
                Glide.with(context).load(storageManager.getAlbumArt(context, item.albumId))
                        .error(Glide.with(context).load(Integer.valueOf(R.drawable.music_default))).into(viewHolder.thumbnail);

            } else if (item.mediaType == 4) {
                // entries with their own icon
                viewHolder.size.setText(TimeFormat.formatDateTime(item.dateModified));

                // A null icon gets the placeholder, so a recycled row does not keep a previous
                // item's drawable.
                if (item.icon == null) {
                    viewHolder.thumbnail.setImageResource(R.drawable.ic_placeholder);
                } else {
                    viewHolder.thumbnail.setImageDrawable(item.icon);
                }
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new FileInfoDialog(context, item).show();
                }
            });

            // Flips the flag on the shared MediaItem itself and swaps the icon directly instead of
            // rebinding the row.
            viewHolder.checkArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (item.selected) {
                        item.selected = false;
                        viewHolder.checkIcon.setImageResource(R.drawable.ic_checkbox_off);
                    } else {
                        item.selected = true;
                        viewHolder.checkIcon.setImageResource(R.drawable.ic_checkbox_on);
                    }

                    if (listener != null) {
                        // Reports the list index, not the adapter position: adapter position 1 is
                        // items index 0.
                        listener.onCheckChanged(item.selected, position - 1);
                    }
                }
            });

        } else {

            BannerViewHolder viewHolder = (BannerViewHolder)holder;

            RelativeLayout bannerContainer = viewHolder.bannerContainer;

            // Requests an ad into the container each time the banner row is bound, using a fixed
            // placement key.
            AdManager.getInstance().showBanner(bannerContainer, "banner_storage_audio");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        // Types 1 and 2 share one holder class and differ only in the inflated layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_banner_media, parent, false);
            holder = new BannerItemViewHolder(view);

        } else if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_banner_media_last, parent, false);
            holder = new BannerItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_banner_row, parent, false);
            holder = new BannerViewHolder(view);
        }

        return holder;
    }

    private class BannerViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout bannerContainer;

        BannerViewHolder(View itemView) {
            super(itemView);
            bannerContainer = itemView.findViewById(R.id.rl_ad_container);
        }
    }

    /**
     * Looks up the row's views once per inflation, so both media row layouts must contain these
     * ids.
     */
    private static class BannerItemViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView checkIcon;

        TextView title;
        TextView size;
        TextView time;

        RelativeLayout checkArea;

        public BannerItemViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.iv_banner_item_thumb);
            checkIcon = itemView.findViewById(R.id.iv_banner_item_check);

            title = itemView.findViewById(R.id.tv_banner_item_title);
            size = itemView.findViewById(R.id.tv_banner_item_size);
            time = itemView.findViewById(R.id.tv_banner_item_time);

            checkArea = itemView.findViewById(R.id.rl_media_check_area);
        }
    }
}
