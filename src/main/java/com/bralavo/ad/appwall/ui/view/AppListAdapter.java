/*
 * Feeds a ListView with campaign rows of three kinds: a banner, section headers and app items.
 * When the first campaign has an image URL, the list reads banner, header, three items, header,
 * then the rest. Otherwise it reads header, three items, header, then the rest. getCount, getItem,
 * getItemViewType and createItemView each encode this same position mapping, so a layout change
 * must be made in all four. Rows are bound through AppBannerView and AppItemView, which get the
 * placement, listener, config and tab index stored by setData.
 */
package com.bralavo.ad.appwall.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralavo.ad.appwall.api.AppwallConfig;
import com.bralavo.base.entity.Campaign;
import com.bralavo.base.utils.DeviceUtils;
import com.bralavo.base.utils.PermissionUtil;
import com.bralavo.core.AdListener2;

import java.util.List;

public class AppListAdapter extends BaseAdapter {

    /**
     * View type ids. They must stay within 0 to getViewTypeCount()-1 for view recycling to work.
     */
    private static final int TYPE_BANNER = 0;

    private static final int TYPE_HEADER = TYPE_BANNER + 1;

    private static final int TYPE_ITEM = TYPE_HEADER + 1;

    private Context context;

    private String placementId;

    private AdListener2 adListener;

    private AppwallConfig config;

    /**
     * When the banner section is on, ads.get(0) is shown as the banner and not as an item.
     */
    List<Campaign> ads = null;

    /**
     * Set by setData when the first campaign has a non-empty image URL.
     */
    private boolean hasDownloadingSection = false;

    /**
     * Tab index passed to every row for click stats.
     */
    private int typeIndex;

    public AppListAdapter(Context context, int typeIndex) {
        this.context = context;
        this.typeIndex = typeIndex;
    }

    /**
     * Reuses convertView when it is an AppBannerView and always binds ads.get(0), with extra index
     * 0.
     */
    private View createBannerView(int position, View convertView, ViewGroup parent) {
        if(convertView != null && convertView instanceof AppBannerView) {
            AppBannerView bannerView = (AppBannerView) convertView;
            bannerView.setAd(ads.get(0), placementId, adListener, config, 0, typeIndex);
            return  bannerView;
        } else {
            AppBannerView bannerView = new AppBannerView(context);
            bannerView.setAd(ads.get(0), placementId, adListener, config, 0, typeIndex);
            return  bannerView;
        }
    }

    /**
     * A new header is built on every call, and convertView is ignored. The first header gets the
     * "other downloading" text and the second the "guess you like" text. With a banner the headers
     * sit at positions 1 and 5; without one, at 0 and 4.
     */
    private View createHeaderView(int position, View convertView, ViewGroup parent) {
        RelativeLayout rootView = new RelativeLayout(context);

        TextView textView = new TextView(context);
        int height = (int) context.getResources().getDimension(
                PermissionUtil.getResId(context, "bralavo_appwall_list_title_height", "dimen"));
        textView.setHeight(height);
        // Puts the 15dp inset on the start side, which is the right side in right-to-left layouts.
        if (DeviceUtils.isRtl()) {
            textView.setPadding(0, 0, PermissionUtil.dip2px(context, 15.0F), 0);
        } else {
            textView.setPadding(PermissionUtil.dip2px(context, 15.0F), 0, 0, 0);
        }
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(context.getResources().getColor(
                PermissionUtil.getResId(context, "bralavo_appwall_title_color", "color")));
        textView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimension(
                        PermissionUtil.getResId(context, "bralavo_appwall_list_title_size", "dimen"))
                );
        if (hasDownloadingSection) {
            if (position == 1) {
                textView.setText(context.getText(
                        PermissionUtil.getResId(context, "bralavo_appwall_other_downloading", "string")));
            } else {
                textView.setText(context.getText(
                        PermissionUtil.getResId(context, "bralavo_appwall_guess_you_like", "string")));
            }
        } else {
            if (position == 0) {
                textView.setText(context.getText(
                        PermissionUtil.getResId(context, "bralavo_appwall_other_downloading", "string")));
            } else {
                textView.setText(context.getText(
                        PermissionUtil.getResId(context, "bralavo_appwall_guess_you_like", "string")));
            }
        }
        rootView.addView(textView);

        View shadowView = new View(context);
        shadowView.setBackgroundResource(PermissionUtil.getResId(context, "bralavo_appwall_shadow", "drawable"));
        // A 5dp strip across the full width. It has no layout rules, so it sits at the top of the
        // header.
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, PermissionUtil.dip2px(context, 5.0F));
        shadowView.setLayoutParams(params);
        rootView.addView(shadowView);

        return rootView;
    }

    /**
     * Maps a list position to a campaign index. With a banner, positions 2 to 4 give 1 to 3 and
     * position 6 and later give position-2, for example 6 gives 4. Without one, positions 1 to 3
     * give 0 to 2 and position 5 and later give position-2, for example 5 gives 3. The index is
     * also passed to the row as its extra index.
     */
    private View createItemView(int position, View convertView, ViewGroup parent) {
        int index = 0;
        if (hasDownloadingSection) {
            if (position < 5) {
                index = position - 1;
            } else {
                index = position - 2;
            }
        } else {
            if (position < 4) {
                index = position - 1;
            } else {
                index = position - 2;
            }
        }

         Campaign campaign = ads.get(index);

        if(convertView != null && convertView instanceof AppItemView) {
            AppItemView itemView = (AppItemView) convertView;
            itemView.setAd(campaign, placementId, adListener, config, index, typeIndex);
            return  itemView;
        } else {
            AppItemView itemView = new AppItemView(context);
            itemView.setAd(campaign, placementId, adListener, config, index, typeIndex);
            return  itemView;
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        // With a banner, the banner row is ads.get(0), so the total adds one header, and a second
        // header only past four campaigns. For example, 6 campaigns give 8 rows and 3 give 4.
        // Without a banner, 5 campaigns give 7 rows and 2 give 3.
        if (ads != null && ads.size() != 0) {
            if (hasDownloadingSection) {
                count = ads.size() > 4 ? ads.size() + 2 : ads.size() + 1;
            } else {
                count = ads.size() > 3 ? ads.size() + 2 : ads.size() + 1;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Header positions return null. Item positions use the same offsets as createItemView.
        Object obj = null;
        if (hasDownloadingSection) {
            if (position == 0) {
                obj = ads.get(position);
            } else if (position == 1) {
                obj = null;
            } else if (position < 5) {
                obj = ads.get(position-1);
            } else if (position == 5) {
                obj = null;
            } else {
                obj = ads.get(position-2);
            }
        } else {
            if (position == 0) {
                obj = null;
            } else if (position < 4) {
                obj = ads.get(position-1);
            } else if (position == 4) {
                obj = null;
            } else {
                obj = ads.get(position-2);
            }
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        int type = TYPE_ITEM;
        if(hasDownloadingSection) {
            if(position == 0) {
                type = TYPE_BANNER;
            } else if(position == 1 || position == 5) {
                type = TYPE_HEADER;
            }
        } else {
            if(position == 0 || position == 4) {
                type = TYPE_HEADER;
            }
        }
        
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Returns null when the adapter was built without a context.
        if (context == null) return null;

        View v = null;

        switch (getItemViewType(position)) {
            case TYPE_BANNER:
                v = createBannerView(position, convertView, parent);
                break;
            case TYPE_HEADER:
                v = createHeaderView(position, convertView, parent);
                break;
            case TYPE_ITEM:
                v = createItemView(position, convertView, parent);
                break;
            default:
                break;
        }

        return v;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Stores the data and decides whether the banner section is shown. It does not call
     * notifyDataSetChanged, so a bound list redraws only when that is called.
     */
    public void setData(List<Campaign> ads, String placementId, AdListener2 adListener,
                        AppwallConfig config) {
        this.ads = ads;
        this.hasDownloadingSection = false;
        if(this.ads != null && this.ads.size() > 0 && !TextUtils.isEmpty(this.ads.get(0).getImageUrl())) {
            this.hasDownloadingSection = true;
        }
        this.placementId = placementId;
        this.adListener = adListener;
        this.config = config;
    }
}
