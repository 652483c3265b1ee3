/*
 * Shows one group's photos in a grid with a check icon on each, and keeps each PhotoBean's checked
 * flag in step with the screen. Each applied change to a photo's checked state, whether single or
 * select-all, posts a FileEntry with that photo's size on the default EventBus, so a subscriber
 * can keep running totals. Applied single toggles also call the selection listener, so the owning
 * row can update its select-all box. Both listeners must be set before the user taps, because the
 * click handlers call them without a null check. Checking the group's first photo while keep-best
 * is on asks for confirmation, but only the first time, which is recorded in SettingsPrefs.
 */
package com.cyvarix.clean.function.duplicatephotos;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cyvarix.clean.R;
import com.cyvarix.clean.dialog.ActionDialog;
import com.cyvarix.clean.function.duplicatephotos.listener.OnActionListener;
import com.cyvarix.clean.function.duplicatephotos.listener.OnItemSelectedListener;
import com.cyvarix.clean.function.duplicatephotos.model.FileEntry;
import com.cyvarix.core.photo.PhotoBean;
import com.cyvarix.core.prefs.SettingsPrefs;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DuplicatePhotoGridAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<PhotoBean> photos;
    private OnItemSelectedListener itemClickListener;
    private OnActionListener selectionListener;

    /* 构造方法 */
    public DuplicatePhotoGridAdapter(Context context, List<PhotoBean> photos){
        this.context = context;
        // The list is held by reference, so check flags set here change the same PhotoBean objects
        // the caller holds.
        this.photos = photos;
    }

    public void setItemClickListener(OnItemSelectedListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSelectionListener(OnActionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Posts a FileEntry only for photos whose state actually changes, so totals built from these
     * events are not counted twice. For example, selecting all of three photos when one is already
     * checked posts two events with selected true. The selection listener is not called here.
     */
    public void setAllSelected(boolean isChecked){
        for(PhotoBean item:photos){
            if(item.isChecked() != isChecked){
                EventBus.getDefault().post(new FileEntry(item.getSize(), isChecked));
            }
            item.setChecked(isChecked);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
        // The position is captured at bind time and used by both click handlers below.
        final int adapterPosition = holder.getAdapterPosition();
        Glide.with(context)
                .load(photos.get(adapterPosition).getPath())
                .into(viewHolder.photoView);
        viewHolder.checkView.setImageResource(photos.get(adapterPosition).isChecked() ?
                R.drawable.box_checked : R.drawable.box_unchecked);

        viewHolder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemSelected(adapterPosition);
            }
        });

        viewHolder.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new state is the inverse of the stored flag, and the icon shows it at once,
                // before any confirmation.
                boolean isSelected = !(photos.get(adapterPosition).isChecked());
                viewHolder.checkView.setImageResource(isSelected ? R.drawable.box_checked : R.drawable.box_unchecked);
                // The prompt covers only the group's first photo, which keep-best leaves
                // unchecked. It appears only while keep-best is on and the prompt has not been
                // shown before; both settings default as given here when unset.
                if(adapterPosition==0 &&
                        SettingsPrefs.getInstance().getBoolean("keep_best_photo", true) &&
                        !SettingsPrefs.getInstance().getBoolean("is_dialog_keep_best_show",false)){
                    if(isSelected){
                        // 记录提示框已显示过
                        SettingsPrefs.getInstance().putBoolean("is_dialog_keep_best_show",true);
                        // The shown flag is stored before the dialog opens, so later taps on any
                        // first photo skip the prompt whatever the answer.
                        final ActionDialog dialog=new ActionDialog(context);
                        dialog.show();
                        dialog.setListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View view) {
                                switch (view.getId()){
                                    case R.id.yes:
                                        // Confirming stores the flag before calling the listener,
                                        // so the row's recount sees the new state, and only then
                                        // posts the size change.
                                        photos.get(adapterPosition).setChecked(isSelected);
                                        selectionListener.onComplete();
                                        EventBus.getDefault().post(new FileEntry(photos.get(adapterPosition).getSize(), isSelected));
                                        dialog.dismiss();
                                        break;
                                    case R.id.no:
                                        // Declining stores the unchecked state and restores the
                                        // unchecked icon, and posts no event because nothing
                                        // changed.
                                        photos.get(adapterPosition).setChecked(!isSelected);
                                        viewHolder.checkView.setImageResource(isSelected ? R.drawable.box_unchecked:
                                                R.drawable.box_checked);
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        });
                    }else{
                        // Unchecking the first photo needs no confirmation.
                        photos.get(adapterPosition).setChecked(isSelected);
                        selectionListener.onComplete();
                        EventBus.getDefault().post(new FileEntry(photos.get(adapterPosition).getSize(), isSelected));
                    }
                }else{
                    // Every other toggle applies at once, in the order flag, then the row's
                    // recount, then the event for the running totals.
                    photos.get(adapterPosition).setChecked(isSelected);
                    selectionListener.onComplete();
                    EventBus.getDefault().post(new FileEntry(photos.get(adapterPosition).getSize(), isSelected));
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_duplicate_photo, null);
        return new PhotoViewHolder(view);
    }

    private static class PhotoViewHolder extends RecyclerView.ViewHolder {

        ImageView photoView;
        ImageView checkView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.view_photo);
            // The check icon is a separate view from the photo, so tapping the photo opens details
            // while tapping the icon toggles selection.
            checkView = itemView.findViewById(R.id.box_check);
        }

    }
}
