/*
 * Shows a list of images in rows of four cells. Each cell has a Glide thumbnail, a checkbox bound
 * to the entry's selected flag, and a click that opens the image in an external viewer. Row r
 * covers items 4r to 4r+3, and cells past the last item are hidden. The three id arrays are read
 * by matching index, so cell i of a row uses the i-th container, thumbnail and checkbox id. Each
 * row's height is set from the screen width minus a fixed dp margin, divided by four.
 */
package com.cyvarix.clean.function.fbclean.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.cyvarix.clean.R;
import com.cyvarix.clean.function.fbclean.bean.FbCleanEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lays out images four to a row; each row holds up to thumbnailIds.length cells.
 */
public class ImageRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Index i in each of the three id arrays belongs to the same cell, and thumbnailIds.length
     * drives every loop, so the arrays must stay the same length.
     */
    private static final int[] containerIds = new int[]{
            R.id.fb_clean_file_1,
            R.id.fb_clean_file_2,
            R.id.fb_clean_file_3,
            R.id.fb_clean_file_4,
    };
    private static final int[] checkBoxIds = new int[]{
            R.id.fb_clean_item_checkbox_1,
            R.id.fb_clean_item_checkbox_2,
            R.id.fb_clean_item_checkbox_3,
            R.id.fb_clean_item_checkbox_4
    };
    private static final int[] thumbnailIds = new int[]{
            R.id.fb_clean_item_thumbnail_1,
            R.id.fb_clean_item_thumbnail_2,
            R.id.fb_clean_item_thumbnail_3,
            R.id.fb_clean_item_thumbnail_4,
    };
    /**
     * Amount in dp taken off the screen width before it is split into four for the row height.
     */
    private static int itemSizeDp = 44;
    private LayoutInflater inflater;
    private Context context;
    private List<FbCleanEntry> items = new ArrayList<>();

    public ImageRowAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * With four cells per row, row 2 starts at item 8.
     */
    private int getRowStartIndex(int row) {
        return row * thumbnailIds.length;
    }

    public void setItems(List<FbCleanEntry> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    // Four images per row
    @Override
    public int getItemCount() {
        // Rounds up: 9 items give 8/4+1 = 3 rows and 8 items give 7/4+1 = 2, while an empty list
        // gives -1/4+1 = 1 row with every cell hidden.
        return items == null ? 0 : (items.size() - 1)/thumbnailIds.length + 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // densityDpi/160 gives the dp-to-pixel scale; at 480 dpi it is 3.0, so 44 dp become 132
        // px.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float screenDensity = metrics.densityDpi / 160f;
        float itemSize = itemSizeDp * screenDensity;
        int width = metrics.widthPixels;
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // On a 1080 px wide screen at scale 3.0, the row height is (1080-132)/4 = 237 px.
        params.height = (int) ((width - itemSize)/thumbnailIds.length);
        holder.itemView.setLayoutParams(params);

        final ImageRowViewHolder imageRowViewHolder = (ImageRowViewHolder) holder;
        int size = items.size();
        for(int i = 0; i < thumbnailIds.length; i++) {
            ViewGroup container = imageRowViewHolder.containers[i];
            ImageView imageView = imageRowViewHolder.thumbnails[i];
            CheckBox checkBox = imageRowViewHolder.checkBoxes[i];

            int index = getRowStartIndex(position) + i;
            // Cells past the last item in a partial row are made INVISIBLE rather than GONE, so
            // they keep their space and the visible cells stay in place.
            if(index > size - 1) {
                container.setVisibility(View.INVISIBLE);
            } else {
                container.setVisibility(View.VISIBLE);
                final FbCleanEntry entry = items.get(index);
                // Loads the thumbnail from the file path, center-cropped to the cell, with a
                // cross-fade.
                Glide.with(context)
                        .load(entry.path)
                        .apply(RequestOptions.centerCropTransform())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(imageView);

                // The listener is detached before setChecked so that a recycled cell's old
                // listener does not write the new state into the entry it showed before.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(entry.selected);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // The selection is stored on the FbCleanEntry itself, so it survives
                        // rebinding and is seen by anything else that holds the same entry.
                        entry.selected = isChecked;
                    }
                });
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A VIEW intent with an image MIME type lets the system pick a viewer, and
                        // NEW_TASK allows starting it from a context that is not an activity.
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.addCategory("android.intent.category.DEFAULT");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(Uri.fromFile(new File(entry.path)), "image/*");
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.fb_gallery_image_row, parent, false);
        return new ImageRowViewHolder(view);
    }

    /**
     * Looks up the four cells' views once per inflated row, so binding only has to index these
     * arrays.
     */
    private class ImageRowViewHolder extends RecyclerView.ViewHolder {

        ViewGroup[] containers = new ViewGroup[containerIds.length];
        ImageView[] thumbnails = new ImageView[thumbnailIds.length];
        CheckBox[] checkBoxes = new CheckBox[checkBoxIds.length];

        ImageRowViewHolder(View row) {
            super(row);
            for(int i = 0; i < thumbnailIds.length; i++) {
                containers[i] = row.findViewById(containerIds[i]);
                thumbnails[i] = row.findViewById(thumbnailIds[i]);
                checkBoxes[i] = row.findViewById(checkBoxIds[i]);
            }
        }
    }
}
