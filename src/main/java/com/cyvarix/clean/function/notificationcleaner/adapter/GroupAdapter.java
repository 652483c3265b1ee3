/*
 * Shows captured notifications grouped by app, one row per AppGroup, each row hosting a nested
 * DetailAdapter. Groups with more than three items first show three plus a "more" layout that
 * expands to all of them. Tapping a notification launches its app, deletes the item from
 * NotificationCleanStore and posts an AppMarker so NotificationService lowers its pending count. A
 * group left empty is dropped and NameCount is posted, and CleanCallback.onCleared runs when the
 * last group goes.
 */
package com.cyvarix.clean.function.notificationcleaner.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvarix.clean.R;
import com.cyvarix.clean.function.notificationcleaner.callback.CleanCallback;
import com.cyvarix.clean.function.notificationcleaner.callback.ItemRemoveCallback;
import com.cyvarix.core.app2.AppUtils;
import com.cyvarix.core.notificationcleaner.NotificationCleanManager;
import com.cyvarix.core.notificationcleaner.data.NotificationCleanStore;
import com.cyvarix.core.notificationcleaner.event.AppMarker;
import com.cyvarix.core.notificationcleaner.event.NameCount;
import com.cyvarix.core.notificationcleaner.bean.AppGroup;
import com.cyvarix.core.notificationcleaner.bean.NotificationItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GroupAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<AppGroup> groups;
    private NotificationCleanManager cleaner;

    /**
     * Must be set before rows can be tapped or emptied; both uses call it without a null check.
     */
    private CleanCallback cleanListener;

    public GroupAdapter(Context context) {
        this.context = context;
        cleaner = NotificationCleanManager.getInstance();
    }

    public void setCleanListener(CleanCallback cleanListener) {
        this.cleanListener = cleanListener;
    }

    /**
     * Held by reference; removals in the item callback edit this same list.
     */
    public void setGroups(List<AppGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int adapterPosition = holder.getAdapterPosition();

        final GroupViewHolder viewHolder = (GroupViewHolder) holder;
        final AppGroup group = groups.get(adapterPosition);

        // group.name serves as a package name for the label, the icon and the launch.
        viewHolder.titleView.setText(cleaner.getAppName(context, group.name));
        viewHolder.iconView.setImageDrawable(cleaner.getAppIcon(context, group.name));

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        viewHolder.childList.setLayoutManager(layoutManager);

        // A fresh nested adapter is made on each bind, so a recycled row never keeps another
        // group's items or callback.
        final DetailAdapter detailAdapter = new DetailAdapter(context);
        viewHolder.childList.setAdapter(detailAdapter);

        viewHolder.arrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanListener.onItemClicked(adapterPosition);
            }
        });

        if (group.items.size() > 3) {
            viewHolder.moreLayout.setVisibility(View.VISIBLE);

            // Copies the first three items; the displayed list is always a prefix of group.items,
            // so a tapped row's position indexes group.items directly.
            List<NotificationItem> list = new ArrayList<>();
            list.add(group.items.get(0));
            list.add(group.items.get(1));
            list.add(group.items.get(2));

            detailAdapter.setItems(list);

            viewHolder.moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches to the live group.items list; the three-item copy is no longer
                    // used.
                    detailAdapter.setItems(group.items);
                    viewHolder.moreLayout.setVisibility(View.GONE);
                }
            });
        } else {
            viewHolder.moreLayout.setVisibility(View.GONE);
            detailAdapter.setItems(group.items);
        }

        detailAdapter.setItemRemoveListener(new ItemRemoveCallback() {
            @Override
            public void onItemRemoved(int position) {
                // The app is launched before its item is removed, so tapping a notification also
                // opens its source app.
                AppUtils.launchApp(context, group.name);
                // Removes the stored copy by the item's timestamp, which is the Notification.when
                // value saved by NotificationService.
                NotificationCleanStore.getInstance().removeItem(group.items.get(position).timestamp);
                // NotificationService handles AppMarker by lowering its pending count by one and
                // then redrawing or cancelling the summary notification.
                EventBus.getDefault().post(new AppMarker());
                group.items.remove(position);

                if (group.items.size() == 0) {
                    // With count 0 the service subtracts nothing more than AppMarker already did
                    // and only drops this package from its icon list, unless nothing is pending.
                    EventBus.getDefault().post(new NameCount(group.name, 0));
                    // adapterPosition comes from this row's bind; notifyDataSetChanged below
                    // rebinds the remaining rows at their new positions.
                    groups.remove(adapterPosition);

                    if (groups.size() == 0) {
                        cleanListener.onCleared();
                    }

                    notifyDataSetChanged();
                }

                // With three or fewer left, group.items is shown directly and "more" is hidden.
                // Otherwise a copy of the first three remaining items is shown while "more" is
                // still there, or of all of them once it was tapped.
                if (group.items.size() <= 3) {
                    viewHolder.moreLayout.setVisibility(View.GONE);
                    detailAdapter.setItems(group.items);
                } else {
                    List<NotificationItem> list = new ArrayList<>();
                    // The subList view is copied into a new list because the view fails on access
                    // once a later removal changes group.items structurally.
                    list.addAll(viewHolder.moreLayout.getVisibility() == View.VISIBLE
                            ? group.items.subList(0, 3) : group.items);
                    detailAdapter.setItems(list);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View child = LayoutInflater.from(context).inflate(R.layout.item_notification_group, null);
        return new GroupViewHolder(child);
    }

    /**
     * Holds one group row's views, including the nested list and the more layout.
     */
    private static class GroupViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView, arrowView;
        TextView titleView;
        RecyclerView childList;
        RelativeLayout moreLayout;
        public GroupViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            arrowView = itemView.findViewById(R.id.iv_delete);
            titleView = itemView.findViewById(R.id.tv_name);
            childList = itemView.findViewById(R.id.rv_child);
            moreLayout = itemView.findViewById(R.id.rl_more);
        }
    }
}
