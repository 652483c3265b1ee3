/*
 * Shows one campaign as a banner row: an app icon over a solid-colour backing, the app name, a
 * call-to-action button and a wide image scaled to the screen width. setAd is the entry point. It
 * fills the texts, starts both image loads and attaches click handlers that send the click to a
 * CampaignStore controller and report it to StatsReporter. The view can be rebound to another
 * campaign, so each image callback compares the view's tag with its URL before drawing. recycle
 * frees the bitmaps this view made and drops the controller, and a later setAd creates them again.
 */
package com.bralavo.ad.appwall.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralavo.ad.appwall.api.AppwallConfig;
import com.bralavo.ad.common.image.ImageLoadListener;
import com.bralavo.ad.common.image.ImageLoader;
import com.bralavo.base.ad.CampaignStore;
import com.bralavo.base.config.AdConfig;
import com.bralavo.base.entity.Campaign;
import com.bralavo.base.utils.IdUtil;
import com.bralavo.base.utils.PermissionUtil;
import com.bralavo.base.utils.report.StatsReporter;
import com.bralavo.core.AdListener2;

public class AppBannerView extends RelativeLayout {

    private ImageView iconView;

    private Button downloadButton;

    private ImageView bannerView;

    private ImageView iconBgView;

    private TextView appNameView;

    /**
     * Backing bitmap made by PermissionUtil.createColorBitmap. This view owns it, and recycle
     * frees it.
     */
    private Bitmap iconBg;

    private Context context;

    /**
     * Created on the first setAd and released and cleared by recycle. While it is null, no click
     * handlers are attached.
     */
    private CampaignStore adController;

    private String placementId;

    /**
     * Bitmap made from the downloaded icon by createIconBitmap. It is kept so recycle can free it.
     */
    private Bitmap iconBitmap;

    /**
     * Row and tab indices are stored zero-based and reported one-based in click stats.
     */
    private int extraIndex;

    private int typeIndex;

    public AppBannerView(Context context) {
        super(context);
        // Kept in a field because recycle clears it and setAd takes it again from getContext.
        this.context = context;
        this.initViews();
    }

    public AppBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.initViews();
    }

    public AppBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.initViews();
    }

    /**
     * Inflates the banner layout into this view and caches its children. A failure is printed and
     * leaves the fields null, so later calls on them throw.
     */
    private void initViews() {
        try {
            int layoutid = PermissionUtil.getResId(this.context, "bralavo_appwall_banner_item", "layout");
            LayoutInflater mInflater = LayoutInflater.from(this.getContext());
            mInflater.inflate(layoutid, this);
            this.iconView = this.findViewById(PermissionUtil.getResId(this.context, "bralavo_appwall_ivIcon", "id"));
            this.iconBgView = this.findViewById(PermissionUtil.getResId(this.context, "bralavo_appwall_ivIconBg", "id"));
            this.downloadButton = this.findViewById(PermissionUtil.getResId(this.context, "bralavo_appwall_btnDownload", "id"));
            this.appNameView = this.findViewById(PermissionUtil.getResId(this.context, "bralavo_appwall_tvAppName", "id"));
            this.bannerView = this.findViewById(PermissionUtil.getResId(this.context, "bralavo_appwall_ivBanner", "id"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadImages(Campaign ad) {
        /* icon */
        this.iconView.setTag(ad.getIconUrl());
        // The tag holds the icon URL this view wants now, so an image that arrives for an earlier
        // campaign after a rebind is dropped.
        ImageLoadListener iconListener = new ImageLoadListener() {
            @Override
            public void onSuccessLoad(Bitmap bitmap, String url) {
                try {
                    if ((((String) iconView.getTag()).equals(url))) {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            iconBitmap = PermissionUtil.createIconBitmap(bitmap);
                            iconView.setImageBitmap(iconBitmap);
                            // 获取图片背景
                            iconBg = PermissionUtil.createColorBitmap(context.getResources().getColor(
                                    PermissionUtil.getResId(context, "bralavo_appwall_white", "color")),
                                    PermissionUtil.dip2px(context, 27.0F));
                            iconBgView.setImageBitmap(iconBg);
                        }
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onFailedLoad(String message, String url) {
            }
        };
        ImageLoader.getInstance(this.context).load(ad.getIconUrl(), iconListener);

        /* banner */
        this.bannerView.setTag(ad.getImageUrl());
        // Clearing first keeps the previous campaign's banner from showing while the new one
        // loads.
        this.bannerView.setImageDrawable(null);
        // Pre-sizes the image from the campaign's "WxH" text so the row has its height before the
        // bitmap arrives. For example, "1080x540" on a 720-pixel-wide screen gives 720 by
        // 540*720/1080 = 360, with integer division.
        String size = ad.getImageSize();
        String[] sizeParts = size.split("x");
        // Any split other than exactly two parts skips pre-sizing. A non-numeric part or a zero
        // width throws, and the catch in setAd then ends setAd before the click handlers are
        // bound.
        if (sizeParts != null && sizeParts.length == 2) {
            int design_width = Integer.valueOf(sizeParts[0]);
            int design_height = Integer.valueOf(sizeParts[1]);
            int screen_width = IdUtil.getScreenWidth(this.context);
            int viewWidth = screen_width;
            int viewHeight = design_height * screen_width / design_width;
            LayoutParams params = (LayoutParams) this.bannerView.getLayoutParams();
            if (params != null) {
                params.width = viewWidth;
                params.height = viewHeight;
                this.bannerView.setLayoutParams(params);
            }
        }
        // Placeholder colour shown while the image loads. A successful load swaps it for
        // transparent.
        bannerView.setBackgroundColor(context.getResources().getColor(
                PermissionUtil.getResId(this.context, "bralavo_appwall_icon_bg", "color")));
        ImageLoadListener bannerListener = new ImageLoadListener() {

            @Override
            public void onSuccessLoad(Bitmap bitmap, String url) {
                try {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        // Only the drawing is guarded by the tag. The resize and background change
                        // below run for any usable bitmap.
                        if ((((String) bannerView.getTag()).equals(url))) {
                            bannerView.setImageBitmap(bitmap);
                        }
                        // The real bitmap size replaces the declared one. For example, a 600x300
                        // bitmap on a 720-pixel screen gives height 300*720/600 = 360.
                        int design_width = bitmap.getWidth();
                        int design_height = bitmap.getHeight();
                        int screen_width = IdUtil.getScreenWidth(context);
                        int viewWidth = screen_width;
                        int viewHeight = design_height * screen_width / design_width;
                        LayoutParams params = (LayoutParams) bannerView.getLayoutParams();
                        if (params != null) {
                            params.width = viewWidth;
                            params.height = viewHeight;
                            bannerView.setLayoutParams(params);
                        }
                        bannerView.setBackgroundColor(
                                context.getResources().getColor(
                                        PermissionUtil.getResId(context, "bralavo_appwall_transparent", "color")));/* 透明 */
                    } else {
                        // A null or recycled bitmap puts the placeholder colour back.
                        bannerView.setBackgroundColor(
                                context.getResources().getColor(
                                        PermissionUtil.getResId(context, "bralavo_appwall_icon_bg", "color")));
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onFailedLoad(String message, String url) {
            }
        };
        ImageLoader.getInstance(this.context).load(ad.getImageUrl(), bannerListener);
    }

    /**
     * The row and its button trigger the same action. typeIndex and extraIndex are read at click
     * time, so they report the values from the latest setAd, even though setAd assigns them after
     * this call.
     */
    private void bindClickListeners(final Campaign campaign) {
        if (this.adController != null) {
            this.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    adController.handleClick(campaign);
                    // Reports event 1004605 with query-style parameters. For example, typeIndex 0
                    // and extraIndex 2 give "type=1&extra=3".
                    StatsReporter.report(1004605,
                            "pkg=" + campaign.getPackageName() + "&campaign_id=" + campaign.getCampaignId() + "&type="
                                    + String.valueOf(typeIndex + 1) + "&extra="
                                    + String.valueOf(extraIndex + 1));
                }
            });

            this.downloadButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    adController.handleClick(campaign);
                    StatsReporter.report(1004605,
                            "pkg=" + campaign.getPackageName() + "&campaign_id=" + campaign.getCampaignId() + "&type="
                                    + String.valueOf(typeIndex + 1) + "&extra="
                                    + String.valueOf(extraIndex + 1));
                }
            });
        }
    }

    /**
     * Does nothing once recycle has dropped the controller.
     */
    public void cancelClick() {
        if (adController != null) {
            adController.cancelClick();
        }
    }

    /**
     * Frees the bitmaps this view created and releases the controller and the context. The next
     * setAd then takes the view's context again and creates a new controller.
     */
    public void recycle() {
        if (this.iconBitmap != null && !this.iconBitmap.isRecycled()) {
            this.iconBitmap.recycle();
        }
        if (this.iconBg != null && !this.iconBg.isRecycled()) {
            this.iconBg.recycle();
        }
        if (this.adController != null) {
            this.adController.release();
            this.adController = null;
        }
        this.context = null;
    }

    /**
     * Binds a campaign to this view. A null campaign or an empty pid leaves the view unchanged.
     * Any exception silently skips the remaining steps.
     */
    public void setAd(Campaign campaign, String pid, AdListener2 adListener,
                                        AppwallConfig config, int extraIndex, int typeIndex) {
        if (campaign != null && !TextUtils.isEmpty(pid)) {
            try {
                // Takes back the context that recycle cleared, because styling and image loading
                // use it.
                this.context = getContext();
                // Once created, the controller is kept across later setAd calls, whatever pid they
                // pass, until recycle clears it. It is built on the application context taken from
                // AdConfig.
                if (adController == null) {
                    adController = new CampaignStore(AdConfig.getInstance().getContext()
                            .getApplicationContext(), pid);
                    adController.setAdListener(adListener);
                }

                this.placementId = pid;

                appNameView.setText(campaign.getAppName());

                // getButtonColor is used as a colour resource id, and only positive values apply.
                // Otherwise the button keeps the layout's background. The inner catch keeps a bad
                // id from stopping the rest of setAd.
                if (config != null && config.getButtonColor() > 0) {
                    try {
                        int radius = PermissionUtil.dip2px(context, 12.0F);
                        GradientDrawable btnImg = new GradientDrawable();
                        btnImg.setColor(context.getResources().getColor(config.getButtonColor()));
                        btnImg.setCornerRadius(radius);
                        downloadButton.setBackgroundDrawable(btnImg);
                    } catch (Exception ex) {}
                }

                downloadButton.setText(campaign.getCtaText());

                loadImages(campaign);

                bindClickListeners(campaign);

                this.extraIndex = extraIndex;
                this.typeIndex = typeIndex;

            } catch (Exception e) {
            }
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        if (this.adController != null) {
            this.adController.setClickable(clickable);
        }

        this.downloadButton.setClickable(clickable);

        super.setClickable(clickable);
    }
}
