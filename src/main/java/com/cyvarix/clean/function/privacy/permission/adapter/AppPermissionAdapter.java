/*
 * Drives a RecyclerView that shows one ad banner row followed by one row per app, so row n shows
 * apps[n - 1]. setApps swaps in a whole list and rebinds everything. getItemCount, getItemViewType
 * and onBindViewHolder must all agree on that one-row offset. Each app row shows the app's icon,
 * label, permission count and a badge for sensitive apps, and tapping it opens
 * AppPermissionDetailActivity for that package.
 */
package com.cyvarix.clean.function.privacy.permission.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvarix.clean.R;
import com.cyvarix.clean.function.privacy.permission.AppPermissionDetailActivity;
import com.cyvarix.core.app.AppInfo;
import com.cyvarix.publisher.AdManager;

import java.util.List;

public class AppPermissionAdapter extends RecyclerView.Adapter {

    /**
     * The two view types only need to differ, because onCreateViewHolder tests for VIEW_TYPE_APP
     * alone and builds a banner for anything else.
     */
    private static final int VIEW_TYPE_APP = 2;
    private static final int VIEW_TYPE_BANNER = 1;

    private Context context;
    private List<AppInfo> apps;

    public AppPermissionAdapter(Context context) {
        this.context = context;
    }

    public void setApps(List<AppInfo> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, not even the banner. Otherwise one row is added for the
        // banner: 3 apps give 4 rows at positions 0 to 3, and an empty list gives the banner
        // alone.
        return apps == null ? 0 : apps.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the banner, so every other position maps to an app at index position
        // - 1.
        return position == 0 ? VIEW_TYPE_BANNER : VIEW_TYPE_APP;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The row kind is chosen by the holder's class, not by the view type, so the two must stay
        // paired in onCreateViewHolder.
        if (holder instanceof AppHolder) {
            // Subtracting 1 undoes the banner offset, so position 1 reads apps[0]. The variable is
            // final so the click listener below can capture it.
            final AppInfo app = apps.get(position - 1);
            AppHolder appHolder = (AppHolder) holder;
            // The icon and the label are both loaded through the PackageManager on every bind, on
            // the main thread.
            appHolder.icon.setImageDrawable(app.applicationInfo.loadIcon(context.getPackageManager()));
            appHolder.name.setText(app.applicationInfo.loadLabel(context.getPackageManager()));
            appHolder.count.setText(String.valueOf(app.permissions.size()));
            // Both visibilities are set explicitly, because a recycled holder would otherwise keep
            // the badge state of the app it showed before.
            appHolder.badge.setVisibility(app.sensitive ? View.VISIBLE : View.GONE);
            // A new listener is installed on each bind and replaces the one left by the holder's
            // previous app.
            appHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The detail screen gets only the package name, under the key "package_name".
                    bundle.putString("package_name", app.packageName);
                    Intent intent = new Intent(context, AppPermissionDetailActivity.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        } else {
            BannerHolder bannerHolder = (BannerHolder) holder;
            RelativeLayout bannerView = bannerHolder.banner;
            // The banner is requested again on each bind of row 0, using the same placement key as
            // PermissionAdapter.
            AdManager.getInstance().showBanner(bannerView, "banner_privacy_permission");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The rows are inflated with attachToRoot false, so the RecyclerView itself adds them to
        // the parent.
        return viewType == VIEW_TYPE_APP ?
                new AppHolder(inflater.inflate(R.layout.item_app_permission, parent, false)) :
                new BannerHolder(inflater.inflate(R.layout.layout_banner_row, parent, false));
    }

    /**
     * Looks up the row's views once per inflated row, so binds only fill them in.
     */
    private static class AppHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        ImageView badge;
        TextView name;
        TextView count;

        public AppHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_item_permission_app);
            badge = itemView.findViewById(R.id.iv_item_permission_app_badge);
            name = itemView.findViewById(R.id.tv_name);
            count = itemView.findViewById(R.id.tv_permission_app_count);
        }
    }


    /**
     * Holds the ad container found in the shared banner row layout.
     */
    private class BannerHolder extends RecyclerView.ViewHolder {

        RelativeLayout banner;

        BannerHolder(View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.included_ad_viewport);
        }
    }
}
