/*
 * Adapter for a vertical list of date groups followed by one footer. Positions 0 to n-1 map to
 * groups and are shown with view type 1, and position n is the footer, shown with type 2. Each
 * group row shows the group title, a checkbox set from the group's expanded flag, and a nested
 * RecyclerView filled by a new ImageRowAdapter with the group's items. When a group's checkbox
 * becomes checked and a listener is present, the group title is passed to OnDateSelectedListener.
 */
package com.cyvarix.clean.function.fbclean.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cyvarix.clean.R;
import com.cyvarix.clean.function.fbclean.bean.FbCleanGroup;

import java.util.ArrayList;
import java.util.List;

public class DateGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    /**
     * The adapter's own list; setGroups replaces its contents, so later changes to the caller's
     * list are not seen.
     */
    private List<FbCleanGroup> groups = new ArrayList<>();
    private OnDateSelectedListener listener;

    public DateGroupAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * An empty input leaves only the footer, since the item count is the group count plus one.
     */
    public void setGroups(List<FbCleanGroup> groups) {
        this.groups.clear();
        this.groups.addAll(groups);
        notifyDataSetChanged();
    }

    // One extra item for the footer
    @Override
    public int getItemCount() {
        // With 3 groups the count is 4: positions 0 to 2 are groups and position 3 is the footer.
        return groups == null ? 0 : groups.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position equal to groups.size() is the footer, type 2; every earlier position
        // is a group row, type 1.
        return position == groups.size() ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Footer holders need no binding, so only group rows are filled in.
        if (holder instanceof GroupViewHolder) {
            final GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
            final FbCleanGroup group = groups.get(position);
            groupViewHolder.title.setText(group.title);
            // Detached first, so a recycled row's old listener does not report its former group.
            groupViewHolder.checkBox.setOnCheckedChangeListener(null);
            // Set while no listener is attached, so restoring the expanded state does not fire
            // onDateSelected.
            groupViewHolder.checkBox.setChecked(group.expanded);

            // A new layout manager and ImageRowAdapter are created on every bind, so the nested
            // image rows are rebuilt each time this row is rebound.
            groupViewHolder.imageList.setLayoutManager(new LinearLayoutManager(context));
            ImageRowAdapter imageRowAdapter = new ImageRowAdapter(context);
            imageRowAdapter.setItems(group.items);
            groupViewHolder.imageList.setAdapter(imageRowAdapter);
            groupViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Only a change to checked is reported; unchecking does nothing, and the
                    // checkbox never writes back to group.expanded.
                    if(isChecked && listener != null) {
                        listener.onDateSelected(group.title);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // Any view type other than 1 produces a footer holder.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.fb_gallery_date_row, parent, false);
            viewHolder = new GroupViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.fb_gallery_date_footer, parent, false);
            viewHolder = new FooterViewHolder(view);
        }

        return viewHolder;
    }

    private class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        CheckBox checkBox;
        RecyclerView imageList;

        GroupViewHolder(View row) {
            super(row);

            title = row.findViewById(R.id.fb_clean_gallery_date_row_title);
            checkBox = row.findViewById(R.id.fb_gallery_date_row_check);
            imageList = row.findViewById(R.id.fb_clean_gallery_date_row_content_list);
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View footerView) {
            super(footerView);
        }
    }

    public interface OnDateSelectedListener {
        void onDateSelected(String selectedDate);
    }
}
