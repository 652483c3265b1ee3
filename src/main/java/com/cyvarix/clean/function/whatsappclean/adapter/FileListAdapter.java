/*
 * Recycler adapter for a list of MediaFile entries. Each row shows the name, a thumbnail and a
 * check icon. Only files of type 11 or 12 (image codes from WhatsAppFileTabs) get a Glide-loaded
 * thumbnail. Tapping a row flips that file's `checked` flag and its icon in place. The last row
 * uses a layout without a divider, chosen through view type 2.
 */
package com.cyvarix.clean.function.whatsappclean.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvarix.core.media.model.MediaFile;

import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter {
    /**
     * Null until setItems; the count is then 0, so no bind happens.
     */
    private List<MediaFile> items;
    private Context context;

    public FileListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list and rebinds every row. Later edits to that list show only after
     * another notify.
     */
    public void setItems (List<MediaFile> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * For example, with 3 items positions 0 and 1 return 1 and position 2 returns 2. The -1 case
     * is never reached, since a null list has no rows.
     */
    @Override
    public int getItemViewType(int position) {
        if (items != null) {
            if (position == items.size() - 1) {
                return 2;
            } else {
                return 1;
            }
        } else {
            return -1;
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        final FileViewHolder viewHolder = (FileViewHolder) holder;
        final int adapterPosition = holder.getAdapterPosition();
        // The row's position comes from the holder, not from the `i` parameter.
        final MediaFile file = items.get(adapterPosition);
        viewHolder.nameView.setText(file.name);
        if (file.type == 11 || file.type == 12) {//图片
            Glide.with(context)
                    .load(file.path)
                    .into(viewHolder.thumbView);
        }  else {//非图片
            // Resetting the image keeps a recycled holder from showing a thumbnail left over from
            // an earlier file.
            viewHolder.thumbView.setImageResource(com.cyvarix.clean.R.drawable.drawable_image_transparent);
        }
        // The icon is reapplied from the model on every bind, so the checked look survives
        // recycling.
        viewHolder.checkView.setImageResource(file.checked ? com.cyvarix.clean.R.mipmap.check_circle_blue_32_off : com.cyvarix.clean.R.mipmap.check_circle_gray_32_off);
        // Updates the icon directly without notifying the adapter. The flag stored on the
        // MediaFile keeps later binds consistent.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (file.checked) {
                    viewHolder.checkView.setImageResource(com.cyvarix.clean.R.mipmap.check_circle_gray_32_off);
                    file.checked = false;
                } else {
                    viewHolder.checkView.setImageResource(com.cyvarix.clean.R.mipmap.check_circle_blue_32_off);
                    file.checked = true;
                }
                 }
        });


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        // The last row, per getItemViewType, gets the variant layout without a divider.
        if (viewType == 2) {
            view = LayoutInflater.from(context).inflate(com.cyvarix.clean.R.layout.item_file_view_no_divider, viewGroup, false);
        } else {
            view = LayoutInflater.from(context).inflate(com.cyvarix.clean.R.layout.item_file_view, viewGroup, false);
        }
        return new FileViewHolder(view);
    }


    /**
     * Caches the three child views so binding avoids repeated lookups.
     */
    private static class FileViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView thumbView;
        ImageView checkView;

        public FileViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(com.cyvarix.clean.R.id.text_view_name);
            thumbView = itemView.findViewById(com.cyvarix.clean.R.id.image_view_thumb);
            checkView = itemView.findViewById(com.cyvarix.clean.R.id.image_view_check);
        }
    }
}
