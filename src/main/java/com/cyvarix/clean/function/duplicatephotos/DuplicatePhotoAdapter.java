/*
 * Shows one group of duplicate photos as thumbnails, each with a checkbox. The first item is
 * badged as best, and the item at highlightedPosition gets a highlight. Tapping a checkbox flips
 * the PhotoBean's checked flag, which the detail screen counts to decide what to delete.
 * Unchecking the first photo while "keep_best_photo" is on first shows a confirmation dialog, once
 * ever. photos is null until setData, so setData has to come before the list is queried.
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
import com.cyvarix.core.photo.PhotoBean;
import com.cyvarix.core.prefs.SettingsPrefs;

import java.util.List;

public class DuplicatePhotoAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<PhotoBean> photos;
    /**
     * The index of the photo shown in the pager. A value outside the list highlights nothing.
     */
    private int highlightedPosition;

    public DuplicatePhotoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the caller's list and redraws every row, so the caller's later changes show after the
     * next notify.
     */
    public void setData(List<PhotoBean> photos, int position) {
        this.photos = photos;
        this.highlightedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int i) {
        final PhotoViewHolder viewHolder = (PhotoViewHolder) rawHolder;
        // The position is captured for the click listener. Each notifyDataSetChanged rebinds the
        // row, which refreshes it.
        final int position = viewHolder.getAdapterPosition();
        final PhotoBean photo = photos.get(position);

        // Show the best photo badge only on the first item
        if (position == 0) {
            viewHolder.bestBadge.setVisibility(View.VISIBLE);
        } else {
            viewHolder.bestBadge.setVisibility(View.GONE);
        }
        if (position == highlightedPosition) {
            viewHolder.highlightView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.highlightView.setVisibility(View.GONE);
        }

        viewHolder.selectIcon.setImageResource(photo.isChecked() ? R.drawable.box_checked : R.drawable.box_unchecked);
        Glide.with(context).load(photo.getPath())
                .into(viewHolder.thumbnail);
        viewHolder.selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checked is the new state. The icon changes at once, but on the dialog path the
                // model changes only when the user answers.
                final boolean checked = !photo.isChecked();

                viewHolder.selectIcon.setImageResource(checked ?
                                                               R.drawable.box_checked : R.drawable.box_unchecked);
                // The dialog shows only for the first item, with keep_best_photo on (the default)
                // and the dialog not yet shown.
                if (position == 0 && SettingsPrefs.getInstance().getBoolean("keep_best_photo", true) && !SettingsPrefs.getInstance().getBoolean("is_dialog_keep_best_show",
                                                                                                                                               false)) {
                    // Photos start unchecked apart from what the list sets, so checked here means
                    // the best photo is being unchecked.
                    if (checked) {
                        // The flag is set before the dialog shows, so it never appears again,
                        // whatever the answer.
                        SettingsPrefs.getInstance().putBoolean("is_dialog_keep_best_show", true);
                        final ActionDialog dialog = new ActionDialog(context);
                        dialog.show();
                        dialog.setListener(new View
                                                   .OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                switch (view.getId()) {
                                    case R.id.yes:
                                        // Yes applies the new state.
                                        photo.setChecked(checked);
                                        dialog.dismiss();
                                        break;
                                    case R.id.no:
                                        // Since checked is true here, No keeps the photo checked
                                        // and restores the checked icon.
                                        photo.setChecked(!checked);
                                        viewHolder.selectIcon.setImageResource(
                                                checked ? R.drawable.box_unchecked : R.drawable.box_checked);
                                        dialog.dismiss();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    } else {
                        photo.setChecked(checked);
                    }
                } else {
                    photo.setChecked(checked);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_duplicate_thumb, null);
        return new PhotoViewHolder(view);
    }

    /**
     * Caches the four child views of a thumbnail row so binding doesn't search for them again.
     */
    private static class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView selectIcon;
        ImageView thumbnail;
        ImageView bestBadge;
        View highlightView;

        public PhotoViewHolder(View view) {
            super(view);
            bestBadge = view.findViewById(R.id.iv_image_best);
            thumbnail = view.findViewById(R.id.iv_image);
            selectIcon = view.findViewById(R.id.cb_select);
            highlightView = view.findViewById(R.id.view_highlight);
        }

    }

}
