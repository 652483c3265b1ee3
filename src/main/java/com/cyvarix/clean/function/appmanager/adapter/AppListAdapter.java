/*
 * Feeds a RecyclerView list of installed apps with one banner ad row on top. updateData stores the
 * app list and display mode and triggers a full rebind. getItemCount, getItemViewType and
 * onCreateViewHolder all treat position 0 as the banner, so onBindViewHolder shifts every later
 * position down by one to index the list. Tapping an app row opens a popup beside it whose three
 * actions show details, launch the app or uninstall it.
 */
package com.cyvarix.clean.function.appmanager.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvarix.clean.R;
import com.cyvarix.clean.dialog.ItemDetailDialog;
import com.cyvarix.clean.function.appmanager.PopupPositionUtils;
import com.cyvarix.clean.main.widget.DensityUtils;
import com.cyvarix.core.app2.AppInfo;
import com.cyvarix.core.app2.AppUtils;
import com.cyvarix.core.prefs.SizeFormat;
import com.cyvarix.publisher.AdManager;

import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<AppInfo> items;
    private int sortMode;

    public AppListAdapter(Context context) {
        this.context = context;
    }

    /**
     * The mode stored here also decides what the size column shows in onBindViewHolder;
     * notifyDataSetChanged rebinds every row, banner included.
     */
    public void updateData(List<AppInfo> items, int sortMode) {
        this.items = sortMode ==0? AppUtils.sortByCacheSize(items) : AppUtils.sortBySize(items);
        this.items = items;
        this.sortMode = sortMode;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra row for the banner: five apps give six rows, with positions 1 to 5 mapping to
        // list indexes 0 to 4. The list must have been set through updateData before this is
        // asked.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // 第一项是广告位, 后面是内容
        if (position == 0) {
            // Type 1 must match the check in onCreateViewHolder, which builds a BannerHolder for
            // it; any other type gets an AppItemHolder.
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            // The cast holds because position 0 gets type 1, which onCreateViewHolder turns into a
            // BannerHolder; AdManager fills the container under the "app_banner" placement on
            // every bind of this row.
            BannerHolder bannerHolder = (BannerHolder) holder;
            RelativeLayout adView = bannerHolder.banner;
            AdManager.getInstance().showBanner(adView, "app_banner");
        } else {
            // Undo the banner offset: position 3 reads items.get(2).
            int itemPos = position - 1;

            AppItemHolder contentHolder = (AppItemHolder)holder;
            final AppInfo info = items.get(itemPos);
            contentHolder.icon.setImageDrawable(info.icon);
            contentHolder.name.setText(info.label);
            // Mode 1 shows the formatted install size, or "--" when the size is zero or negative;
            // any other mode shows the text AppUtils.formatDate gives for dataSize.
            if (sortMode == 1) {
                String size = info.size > 0 ? SizeFormat.formatSize(info.size) : "--";
                contentHolder.size.setText(size);
            } else {
                String size = AppUtils.formatDate(info.dataSize);
                contentHolder.size.setText(size);
            }


            // A new listener bound to this row's AppInfo replaces the old one on each bind, so a
            // recycled row never acts on the app it showed before.
            contentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int[] position = new int[2];
                    view.getLocationOnScreen(position);


                    // Each tap builds a fresh popup; being focusable and outside-touchable with a
                    // background drawable set lets a touch outside the popup dismiss it.
                    final PopupWindow window = new PopupWindow(context);

                    window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                    window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                    window.setFocusable(true);
                    window.setTouchable(true);

                    window.setOutsideTouchable(true);
                    window.setBackgroundDrawable(new ColorDrawable());
                    View content = LayoutInflater.from(context).inflate(R.layout.popup_app_actions,null);
                    window.setContentView(content);

                    // The popup goes where PopupPositionUtils computes from the row and content
                    // views, then moves 12dp left and up; with a 24px offset, a computed (300,
                    // 800) shows at (276, 776).
                    int[] location = PopupPositionUtils.calculatePopupLocation(view,content);
                    int paddingOffset = (int)DensityUtils.dpToPx(context.getResources(),12F);
                    window.showAtLocation(view, Gravity.START|Gravity.TOP, location[0] -paddingOffset,location[1]- paddingOffset);
                    window.update(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);

                    // Launch and uninstall pass sourceDir to AppUtils as the app's key; the
                    // details action gets the whole AppInfo.
                    content.findViewById(R.id.ll_app_detail).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new ItemDetailDialog(context,info).show();

                        }
                    });
                    content.findViewById(R.id.ll_app_open).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.launchApp(context,info.sourceDir);
                        }
                    });
                    content.findViewById(R.id.ll_app_uninstall).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.uninstallApp(context,info.sourceDir);

                        }
                    });
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            // 创建banner
            View view = LayoutInflater.from(context).inflate(R.layout.layout_app_banner_row, null);
            return new BannerHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_app_manager, null);
            return new AppItemHolder(view);
        }

    }

    /**
     * Holds the views of one app row; size is bound to the view with the date id, which
     * onBindViewHolder fills with either kind of text.
     */
    public static class AppItemHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        ImageView status;
        TextView size;

        public AppItemHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.iv_app_manager_icon);
            status = itemView.findViewById(R.id.iv_app_manager_status);
            name = itemView.findViewById(R.id.tv_app_manager_name);
            size = itemView.findViewById(R.id.tv_app_manager_date);
        }
    }

    /**
     * Holds the container the banner ad is drawn into.
     */
    public static class BannerHolder extends RecyclerView.ViewHolder {

        RelativeLayout banner;

        public BannerHolder(View itemView) {
            super(itemView);

            banner = itemView.findViewById(R.id.rl_ad_container);
        }
    }

}
