/*
 * Lists photo folders; each row shows a folder title and up to eight thumbnails taken from that
 * folder's lines. Rows are bound from the ReportData list passed in. The hosting
 * PhotosSortActivity serves as the context for inflation and Glide, and it starts the detail
 * screen. Tapping a row opens PhotoDetailActivity for that folder's title and expects a result
 * back under request code 66.
 */
package com.cyvarix.clean.function.storage.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvarix.clean.R;
import com.cyvarix.clean.function.storage.PhotoDetailActivity;
import com.cyvarix.clean.function.storage.PhotosSortActivity;
import com.cyvarix.core.report.model.ReportData;

import java.util.ArrayList;
import java.util.List;

public class PhotoFolderAdapter extends RecyclerView.Adapter {

    private PhotosSortActivity activity;
    private List<ReportData> folders;

    public PhotoFolderAdapter(PhotosSortActivity activity, List<ReportData> folders) {
        this.activity = activity;
        this.folders = folders;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {

        FolderViewHolder vh = (FolderViewHolder)holder;

        ReportData folder = folders.get(holder.getAdapterPosition());

        vh.name.setText(folder.title);

        List<ImageView> thumbs = new ArrayList<>();
        thumbs.add(vh.thumb1);
        thumbs.add(vh.thumb2);
        thumbs.add(vh.thumb3);
        thumbs.add(vh.thumb4);
        thumbs.add(vh.thumb5);
        thumbs.add(vh.thumb6);
        thumbs.add(vh.thumb7);
        thumbs.add(vh.thumb8);

        // All eight slots are hidden first, so a recycled row that showed more images does not
        // keep stale thumbnails.
        for (ImageView thumb : thumbs) {
            thumb.setVisibility(View.GONE);
        }

        // Each entry fills the slot with the same index, so lines may hold at most eight entries.
        // Example: three entries show thumbnails 1 to 3 and leave 4 to 8 hidden.
        for (int index = 0; index < folder.lines.size(); index ++) {
            thumbs.get(index).setVisibility(View.VISIBLE);
            Glide.with(activity).load(folder.lines.get(index)).into(thumbs.get(index));
        }

        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PhotoDetailActivity.class);
                // Reads the adapter position again at click time, so the folder opened is the one
                // at the row's current position even after items moved.
                intent.putExtra("folder", folders.get(holder.getAdapterPosition()).title);
                // The activity's result handling must check for request code 66 to react when the
                // detail screen returns.
                activity.startActivityForResult(intent, 66);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(activity).inflate(R.layout.item_photo_folder, null);

        return new FolderViewHolder(view);
    }

    private static class FolderViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        ImageView thumb1;
        ImageView thumb2;
        ImageView thumb3;
        ImageView thumb4;
        ImageView thumb5;
        ImageView thumb6;
        ImageView thumb7;
        ImageView thumb8;

        public FolderViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.tv_photo_folder_name);
            thumb1 = itemView.findViewById(R.id.iv_photo_folder_thumb_1);
            thumb2 = itemView.findViewById(R.id.iv_photo_folder_thumb_2);
            thumb3 = itemView.findViewById(R.id.iv_photo_folder_thumb_3);
            thumb4 = itemView.findViewById(R.id.iv_photo_folder_thumb_4);
            thumb5 = itemView.findViewById(R.id.iv_photo_folder_thumb_5);
            thumb6 = itemView.findViewById(R.id.iv_photo_folder_thumb_6);
            thumb7 = itemView.findViewById(R.id.iv_photo_folder_thumb_7);
            thumb8 = itemView.findViewById(R.id.iv_photo_folder_thumb_8);
        }
    }
}
