/*
 * Shows one campaign as a list row with an icon, name, description, a five-star rating and a
 * call-to-action button. The flow matches the banner row: setAd fills the views, loads the icon
 * and binds click handlers that send the click to a CampaignStore controller and report it to
 * StatsReporter. Unlike the banner row, this row draws the downloaded icon as it is. It also
 * replaces its controller whenever the placement id differs from the last one bound.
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
import com.bralavo.ad.common.ui.AppRatingView;
import com.bralavo.base.ad.CampaignStore;
import com.bralavo.base.config.AdConfig;
import com.bralavo.base.entity.Campaign;
import com.bralavo.base.utils.PermissionUtil;
import com.bralavo.base.utils.report.StatsReporter;
import com.bralavo.core.AdListener2;

public class AppItemView extends RelativeLayout {

    private ImageView iconView;

    private Button downloadButton;

    private TextView appNameView;

    private TextView descView;

    private AppRatingView ratingView;

    private Context context;

    /**
     * Created on the first setAd, replaced when the pid changes, and released and cleared by
     * recycle.
     */
    private CampaignStore adController;

    private String placementId;

    /**
     * Zero-based indices, reported one-based when the row is clicked.
     */
    private int extraIndex;

    private int typeIndex;

    public AppItemView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public AppItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    public AppItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Inflates the item layout, caches its children, fixes the rating at five stars and sets the
     * selector background. A failure is printed and leaves the fields null.
     */
    private void initViews() {
        try {
            int layoutid = PermissionUtil.getResId(this.context, "bralavo_appwall_app_item", "layout");
            LayoutInflater mInflater = LayoutInflater.from(this.getContext());
            mInflater.inflate(layoutid, this);
            this.iconView = this.findViewById(PermissionUtil.getResId(this.context, "bralavo_appwall_ivIcon", "id"));
            this.downloadButton = this.findViewById(PermissionUtil.getResId(this.context, "bralavo_appwall_btnDownload", "id"));
            this.appNameView = this.findViewById(PermissionUtil.getResId(this.context, "bralavo_appwall_tvAppName", "id"));
            this.descView = this.findViewById(PermissionUtil.getResId(this.context, "bralavo_appwall_tvAppDesc", "id"));
            this.ratingView = this.findViewById(PermissionUtil.getResId(this.context, "bralavo_appwall_ratingView", "id"));
            this.ratingView.setStarNum(5);
            this.setBackgroundResource(PermissionUtil.getResId(this.context, "bralavo_appwall_item_selector", "drawable"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the placeholder colour until the icon arrives.
     */
    private void loadIcon(Campaign ad) {
        /* icon */
        this.iconView.setTag(ad.getIconUrl());
        this.iconView.setImageDrawable(null);
        iconView.setBackgroundColor(context.getResources().getColor(
                PermissionUtil.getResId(context, "bralavo_appwall_icon_bg", "color")));
        ImageLoadListener iconListener = new ImageLoadListener() {
            @Override
            public void onSuccessLoad(Bitmap bitmap, String url) {
                try {
                    if ((((String) iconView.getTag()).equals(url))) {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            iconView.setImageBitmap(bitmap);
                        } else {
                            iconView.setBackgroundColor(context.getResources().getColor(
                                    PermissionUtil.getResId(context, "bralavo_appwall_icon_bg", "color")));
                        }
                    }

                    // This runs after every successful callback, whatever the branch above did, so
                    // the background always ends transparent.
                    iconView.setBackgroundColor(
                            context.getResources().getColor(PermissionUtil.getResId(context, "bralavo_appwall_transparent", "color")));/* 透明 */
                } catch (Exception ex) {
                }
            }

            @Override
            public void onFailedLoad(String message, String url) {
            }
        };
        ImageLoader.getInstance(this.context).load(ad.getIconUrl(), iconListener);
    }

    /**
     * Both tap targets run the same action. With no controller, nothing is attached. The indices
     * are read at click time, so they reflect the latest setAd.
     */
    private void bindClickListeners(final Campaign campaign) {
        if (this.adController != null) {
            this.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    adController.handleClick(campaign);
                    // For example, typeIndex 1 and extraIndex 4 report "type=2&extra=5".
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
     * Does nothing once recycle has cleared the controller.
     */
    public void cancelClick() {
        if (adController != null) {
            adController.cancelClick();
        }
    }

    /**
     * Icon bitmaps are shown as delivered and are not created here, so only the controller and
     * the context are released. The next setAd takes the view's context again.
     */
    public void recycle() {
        if (this.adController != null) {
            this.adController.release();
            this.adController = null;
        }
        this.context = null;
    }

    /**
     * A null campaign or an empty pid leaves the row unchanged. Any exception in the body silently
     * skips the remaining steps.
     */
    public void setAd(Campaign campaign, String pid, AdListener2 adListener,
                                        AppwallConfig config, int extraIndex, int typeIndex) {
        if (campaign != null && !TextUtils.isEmpty(pid)) {
            try {
                this.context = getContext();
                // A controller is built on the first bind, after recycle, or when pid differs from
                // the last one bound, as with a convertView reused from another placement.
                if (adController == null || !pid.equals(placementId)) {
                    adController = new CampaignStore(AdConfig.getInstance().getContext()
                            .getApplicationContext(), pid);
                    adController.setAdListener(adListener);
                }

                this.placementId = pid;

                appNameView.setText(campaign.getAppName());
                descView.setText(campaign.getAppDesc());
                // The rating is truncated, so 4.7 shows as 4 stars.
                ratingView.setRating((int) campaign.getRating());

                // There is no inner catch here, so a bad colour id goes to the outer catch, which
                // skips the icon load and the click binding.
                if (config != null && config.getButtonColor() > 0) {
                    int radius = PermissionUtil.dip2px(context, 12.0F);
                    GradientDrawable btnImg = new GradientDrawable();
                    btnImg.setColor(context.getResources().getColor(config.getButtonColor()));
                    btnImg.setCornerRadius(radius);
                    downloadButton.setBackgroundDrawable(btnImg);
                }
                downloadButton.setText(campaign.getCtaText());

                loadIcon(campaign);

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
