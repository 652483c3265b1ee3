/*
 * Lists apps as rows with an icon, a name and a check box showing each NotificationAppBean's
 * enabled flag. Tapping a row flips that flag on the bean held in the list, swaps the check-box
 * image and shows a toast when it becomes enabled. It then passes the bean to AppFilter.updateApp,
 * so the change goes through the shared filter instance.
 */
package com.cyvarix.clean.function.notificationcleaner.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvarix.clean.R;
import com.cyvarix.core.notificationcleaner.NotificationCleanManager;
import com.cyvarix.core.notificationcleaner.manager.AppFilter;
import com.cyvarix.core.notificationcleaner.bean.NotificationAppBean;

import java.util.List;

public class AppAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<NotificationAppBean> apps;
    private AppFilter cleaner;

    public AppAdapter(Context context, List<NotificationAppBean> apps) {
        this.context = context;
        this.apps = apps;
        cleaner = AppFilter.getInstance();
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int adapterPosition = holder.getAdapterPosition();

        final AppViewHolder viewHolder = (AppViewHolder) holder;
        final NotificationAppBean app = apps.get(adapterPosition);

        if (app != null) {
            // A null icon leaves whatever drawable the recycled holder already shows.
            Drawable appIcon = NotificationCleanManager.getInstance().getAppIcon(context, app.packageName);
            if (appIcon != null) {
                viewHolder.iconView.setImageDrawable(appIcon);
            }

            viewHolder.nameView.setText(app.appName);

            final Resources resources = context.getResources();
            // Set on every bind because holders are recycled and would otherwise keep the previous
            // app's check state.
            viewHolder.checkView.setImageDrawable(app.enabled ?
                    resources.getDrawable(R.drawable.ic_check_box_black_24dp) :
                    resources.getDrawable(R.drawable.ic_check_box_outline_blank_black_24dp));

            // A new listener is attached on each bind, capturing this bean and holder, so a
            // recycled row never toggles the app it showed before.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (app.enabled) {
                        app.enabled = false;
                        viewHolder.checkView.setImageDrawable(resources.getDrawable(R.drawable.ic_check_box_outline_blank_black_24dp));
                    } else {
                        app.enabled = true;
                        viewHolder.checkView.setImageDrawable(resources.getDrawable(R.drawable.ic_check_box_black_24dp));
                        // Only enabling shows a toast: the app name, a space, then the
                        // clean_manager_app_add_not_clean string.
                        String tip = app.appName + " " +
                                context.getResources().getString(R.string.clean_manager_app_add_not_clean);
                        Toast.makeText(context, tip, Toast.LENGTH_LONG).show();
                    }

                    // Runs in both directions, after the bean has already been changed, so
                    // AppFilter receives the new enabled value.
                    cleaner.updateApp(app);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View child = LayoutInflater.from(context).inflate(R.layout.item_notification_app, null);
        return new AppViewHolder(child);
    }

    /**
     * Caches the icon, check-box and name views of an inflated row so they are looked up once per
     * row.
     */
    private static class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView, checkView;
        TextView nameView;

        public AppViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_app_icon);
            checkView = itemView.findViewById(R.id.iv_check_box);
            nameView = itemView.findViewById(R.id.tv_app_name);
        }
    }
}
