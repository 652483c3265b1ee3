/*
 * Drives a RecyclerView that shows one ad banner row followed by one row per permission group, so
 * row n shows permissions[n - 1]. setPermissions swaps in a whole list and rebinds everything.
 * Each group row shows the group's icon, title, description, the number of apps in it and an
 * optional badge. Tapping a group row opens PermissionDetailActivity with the group's type. The
 * banner row asks AdManager to fill its container with the same placement key that
 * AppPermissionAdapter uses.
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
import com.cyvarix.clean.function.privacy.permission.PermissionDetailActivity;
import com.cyvarix.clean.function.privacy.permission.model.PermissionInfo;
import com.cyvarix.publisher.AdManager;

import java.util.List;

public class PermissionAdapter extends RecyclerView.Adapter {

    /**
     * Only VIEW_TYPE_PERMISSION is tested in onCreateViewHolder, so any other value builds a
     * banner row.
     */
    private static final int VIEW_TYPE_PERMISSION = 2;
    private static final int VIEW_TYPE_BANNER = 1;

    private Context context;

    private List<PermissionInfo> permissions;

    public PermissionAdapter(Context context) {
        this.context = context;
    }

    public void setPermissions(List<PermissionInfo> permissions) {
        this.permissions = permissions;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, not even the banner. A list of six groups gives seven rows,
        // with groups at positions 1 to 6.
        return permissions == null ? 0 : permissions.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_BANNER : VIEW_TYPE_PERMISSION;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The branch is chosen by the holder's class, so each holder class must be paired with the
        // view type it is built for.
        if (holder instanceof PermissionHolder) {
            // position - 1 skips the banner, so position 1 binds permissions[0]. The variable is
            // final so the click listener can use it.
            final PermissionInfo info = this.permissions.get(position - 1);
            PermissionHolder permissionHolder = (PermissionHolder) holder;
            // iconRes, title and description are read as prepared by the loader, so this adapter
            // looks up no resources itself.
            permissionHolder.icon.setImageResource(info.iconRes);
            permissionHolder.title.setText(info.title);
            permissionHolder.description.setText(info.description);
            // The count shown is the current size of the apps list, not the appCount field.
            permissionHolder.count.setText(String.valueOf(info.apps.size()));
            // Both visibilities are set, so a recycled row does not keep a badge from the group it
            // showed before.
            permissionHolder.badge.setVisibility(info.highlighted? View.VISIBLE : View.GONE);
            // A fresh listener on each bind replaces the one from the group the holder showed
            // before.
            permissionHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PermissionDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The group is identified by its int type under the key "permission", which is
                    // the same index the loader used to pick the group's resources.
                    bundle.putInt("permission", info.type);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });

        } else {
            PermissionBannerHolder bannerHolder = (PermissionBannerHolder) holder;
            RelativeLayout bannerView = bannerHolder.banner;
            // The banner is requested again each time row 0 is bound.
            AdManager.getInstance().showBanner(bannerView, "banner_privacy_permission");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The rows are inflated with attachToRoot false, so the RecyclerView itself adds them to
        // the parent.
        return viewType == VIEW_TYPE_PERMISSION ?
                new PermissionHolder(inflater.inflate(R.layout.privacy_permission_item, parent, false)) :
                new PermissionBannerHolder(inflater.inflate(R.layout.layout_banner_row, parent, false));
    }

    /**
     * Looks up the five row views once per inflated row.
     */
    private static class PermissionHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private ImageView badge;
        private TextView title;
        private TextView description;
        private TextView count;

        public PermissionHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_item_permission_group);
            badge = itemView.findViewById(R.id.iv_item_permission_group_badge);
            title = itemView.findViewById(R.id.tv_title);
            description = itemView.findViewById(R.id.tv_desc);
            count = itemView.findViewById(R.id.tv_permission_group_count);
        }
    }

    /**
     * Keeps the ad container from the shared banner row layout.
     */
    private class PermissionBannerHolder extends RecyclerView.ViewHolder {

        RelativeLayout banner;

        PermissionBannerHolder(View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.included_ad_viewport);
        }
    }
}
