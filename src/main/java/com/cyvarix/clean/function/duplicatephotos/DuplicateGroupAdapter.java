/*
 * Shows one row per group of duplicate photos, and each row holds its own three-column grid backed
 * by a DuplicatePhotoGridAdapter over that group's list. The owner either replaces the whole list
 * through setGroups or appends to it in place and then calls notifyLastGroupInserted. The rows and
 * grids work on the same PhotoBean objects, so check marks set in a grid are seen by whoever holds
 * the list. Tapping a photo opens the detail screen with the whole group list, and each row's
 * select-all box both follows and drives its grid's check state.
 */
package com.cyvarix.clean.function.duplicatephotos;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyvarix.clean.R;
import com.cyvarix.clean.function.duplicatephotos.listener.OnItemSelectedListener;
import com.cyvarix.core.photo.PhotoBean;
import com.cyvarix.core.prefs.TimeFormat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DuplicateGroupAdapter extends RecyclerView.Adapter {

    private DuplicatePhotosActivity activity;
    private List<List<PhotoBean>> groups;

    /* 构造方法 */
    public DuplicateGroupAdapter(DuplicatePhotosActivity activity){
        this.groups = new ArrayList<List<PhotoBean>>();
        this.activity = activity;
    }

    /**
     * Assumes the new group was already appended to the list this adapter holds, so the last index
     * is the one inserted.
     */
    public void notifyLastGroupInserted(){
        notifyItemInserted(groups.size() - 1);
    }

    /* 设置要显示的组列表 */
    public void setGroups(List<List<PhotoBean>> groups){
        // The list is kept by reference, not copied, so later edits by the caller show up here on
        // the next notify.
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final GroupViewHolder viewHolder = (GroupViewHolder) holder;
        int itemPosition = holder.getAdapterPosition();
        final int adapterPosition = itemPosition;   // 解决 lambda 中 onItemSelected 对 position 的引用
        final List<PhotoBean> list = groups.get(itemPosition);
        // 显示照片列表
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
        // A fresh grid adapter is built on every bind, so the listeners below always refer to this
        // row's group and position.
        final DuplicatePhotoGridAdapter photoAdapter = new DuplicatePhotoGridAdapter(activity, list);
        viewHolder.photoList.setLayoutManager(layoutManager);
        viewHolder.photoList.setAdapter(photoAdapter);

        // Runs after a confirmed single-photo toggle in the grid. It recounts the group's checked
        // photos and ticks select-all only when all are checked: 3 of 3 ticks it, 2 of 3 clears
        // it. An empty group counts as all checked, since 0 equals its size.
        photoAdapter.setSelectionListener(() -> {
            // 统计已选中的数量，查看是否全选了
            int checkedCount=0;
            List<PhotoBean> photos=groups.get(adapterPosition);
            for(PhotoBean photo:photos){
                checkedCount=photo.isChecked()?checkedCount+1:checkedCount;
            }
            // 改变全选的状态
            if(checkedCount==groups.get(adapterPosition).size()){
                viewHolder.selectAllBox.setChecked(true);
            }else{
                viewHolder.selectAllBox.setChecked(false);
            }
        });

        // Passes the full group list, the row's group index and the tapped photo's index within
        // that group; tapping the first photo of the third group sends position 2 and
        // image_position 0.
        photoAdapter.setItemClickListener(new OnItemSelectedListener(){
            @Override
            public void onItemSelected(final int position) {
                Intent intent = new Intent(activity, DuplicatePhotosDetailActivity.class);
                Bundle bundle=new Bundle();

                bundle.putSerializable("list", (Serializable) groups);
                bundle.putInt("position", adapterPosition);
                bundle.putInt("image_position", position);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        // The row date comes from the first photo, and an empty group leaves the date text
        // unchanged.
        if (list.size() > 0) {
            viewHolder.dateText.setText(TimeFormat.formatDate(list.get(0).getTimestamp()));
        }
        // The box has already toggled when the click arrives, so its new state is what every photo
        // in the grid is set to.
        viewHolder.selectAllBox.setOnClickListener(view -> {
            // 全选
            boolean isChecked=viewHolder.selectAllBox.isChecked();
            photoAdapter.setAllSelected(isChecked);
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_duplicate_photo_group, null);
        return new GroupViewHolder(view);
    }

    /**
     * Holds the row's grid, date label and select-all box, looked up once when the row view is
     * inflated.
     */
    private static class GroupViewHolder extends RecyclerView.ViewHolder {
        RecyclerView photoList;
        TextView dateText;
        CheckBox selectAllBox;

        public GroupViewHolder(View itemView) {
            super(itemView);
            photoList = itemView.findViewById(R.id.list_photos);
            dateText = itemView.findViewById(R.id.text_date);
            selectAllBox = itemView.findViewById(R.id.box_select_all);
        }
    }

}
