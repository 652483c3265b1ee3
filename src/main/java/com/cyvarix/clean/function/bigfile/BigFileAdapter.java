/*
 * Shows big-file entries in a RecyclerView, one row per entry plus one trailing footer row, and
 * reports row taps and checkbox changes to an ItemListener. Each row picks its thumbnail from
 * fields the loaders fill in beforehand: an APK icon, the media file itself, an album-art path or
 * a fixed drawable. The checked state is kept on each entry's directory field, so it survives row
 * recycling and the list being set again.
 */
package com.cyvarix.clean.function.bigfile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.cyvarix.clean.R;
import com.cyvarix.core.bigfile.BigFileBean;
import com.cyvarix.core.prefs.SizeFormat;

import java.util.ArrayList;
import java.util.List;

public class BigFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    /**
     * The adapter's own list; setItems replaces its contents rather than keeping the caller's
     * list, so later changes to the caller's list appear only after another setItems call.
     */
    private List<BigFileBean> items = new ArrayList<>();
    /**
     * May be null; checkbox and click events are then dropped, and a checkbox change also leaves
     * the entry's directory field untouched.
     */
    private ItemListener listener;
    private Context context;

    public BigFileAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * Clears before adding, so passing the same entries again gives no duplicates;
     * notifyDataSetChanged redraws every row.
     */
    public void setItems(List<BigFileBean> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Type 1 comes from getItemViewType for positions inside items; the only other position,
        // the last one, gets the footer.
        if (viewType == 1) {
            View v = inflater.inflate(R.layout.item_big_file, parent, false);
            vh = new ItemViewHolder(v);
        } else {
            View v = inflater.inflate(R.layout.item_big_file_footer, parent, false);
            vh = new FooterViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer has nothing to bind.
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            final BigFileBean file = items.get(position);
            final TextView nameText = itemViewHolder.nameText;
            final TextView pathText = itemViewHolder.pathText;
            final TextView sizeText = itemViewHolder.sizeText;
            final CheckBox checkBox = itemViewHolder.checkBox;
            final ImageView thumbView = itemViewHolder.thumbView;
            nameText.setText(file.title);
            pathText.setText(file.path);
            sizeText.setText(SizeFormat.formatSize(file.size));
            // APK rows load the icon the loader stored in file.icon and fall back to a placeholder
            // drawable if loading fails.
            if (!TextUtils.isEmpty(file.path) && file.path.endsWith(".apk")) {
                Glide.with(context).load(file.icon)
                    .apply(new RequestOptions()
                        .error(R.drawable.ic_placeholder)
                        .centerCrop()).transition(DrawableTransitionOptions.withCrossFade()).into(thumbView);
            } else if (!TextUtils.isEmpty(file.extension)) {
                // Matched by prefix, so any extension value starting with video or image loads its
                // thumbnail straight from the file path.
                if (file.extension.startsWith("video") || file.extension.startsWith("image")) {
                    Glide.with(context).load(file.path)
                        .apply(new RequestOptions().error(R.drawable.big_file_thumb_media).centerCrop())
                        .transition(DrawableTransitionOptions.withCrossFade()).into(thumbView);
                } else if (file.extension.startsWith("audio")) {
                    // category holds the album-art path set by the loaders; without one, the fixed
                    // audio drawable is shown.
                    if (!TextUtils.isEmpty(file.category)) {
                        Glide.with(context).load(file.category)
                            .apply(new RequestOptions()
                                .error(R.drawable.big_file_thumb_audio)
                                .centerCrop()).transition(DrawableTransitionOptions.withCrossFade()).into(thumbView);
                    } else {
                        thumbView.setImageResource(R.drawable.big_file_thumb_audio);
                    }
                } else {
                    thumbView.setImageResource(R.drawable.big_file_plain);
                }
            } else if (file.selected) {
                thumbView.setImageResource(R.drawable.big_file_folder);
            } else {
                thumbView.setImageResource(R.drawable.big_file_plain);
            }

            // The old listener is cleared first so that setChecked on a recycled row cannot fire
            // the previous entry's callback and wrongly change a selection.
            checkBox.setOnCheckedChangeListener(null);
            // The check state is read from directory, which the callback below writes back.
            checkBox.setChecked(file.directory);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (listener != null) {
                        // Written back before notifying, so the row is bound with the right state
                        // when it is rebound after scrolling.
                        file.directory = isChecked;
                        listener.onItemChecked(file, isChecked);
                    }
                }
            });
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(file);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 items, positions 0 to 2 are type 1 and position 3 is the footer.
        if (position < items.size()) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is for the footer, so an empty list still shows one footer row.
        return null == items ? 0 : items.size() + 1;
    }

    /**
     * Both callers implement this and keep their own selection list from onItemChecked.
     */
    interface ItemListener {
        void onItemClick(BigFileBean file);
        void onItemChecked(BigFileBean file, boolean checked);
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, pathText, sizeText;
        CheckBox checkBox;
        ImageView thumbView;

        ItemViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_big_file_name);
            pathText = itemView.findViewById(R.id.tv_big_file_path);
            sizeText = itemView.findViewById(R.id.tv_big_file_size);
            checkBox = itemView.findViewById(R.id.cb_big_file);
            thumbView = itemView.findViewById(R.id.iv_item_icon);
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
