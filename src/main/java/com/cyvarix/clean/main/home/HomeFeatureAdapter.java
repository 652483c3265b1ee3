/*
 * Drives the home screen's list of seven cleaning features. Three parallel arrays indexed by
 * adapter position supply each row's title, subtitle and icon, and the click switch uses the same
 * positions, so all of them must keep one order. The storage row formats its subtitle with live
 * storage figures. The notification row depends on notification access and on the count pushed in
 * through setNotificationCount, which rebinds every row. Each tap logs an entry event and opens
 * the feature's screen for a result, with request code 102, on the hosting Activity.
 */
package com.cyvarix.clean.main.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.analytics.EventTracker;
import com.cyvarix.clean.R;
import com.cyvarix.clean.function.bigfile.BigFileActivity;
import com.cyvarix.clean.function.duplicatephotos.DuplicatePhotosActivity;
import com.cyvarix.clean.function.notificationcleaner.NotificationCleanerAppListActivity;
import com.cyvarix.clean.function.notificationcleaner.NotificationCleanerRecommendActivity;
import com.cyvarix.clean.function.phoneboost.PhoneBoostActivity;
import com.cyvarix.clean.function.privacy.PrivacyCleanActivity;
import com.cyvarix.clean.function.storage.StorageActivity;
import com.cyvarix.clean.function.swipe.SwipeEnableActivity;
import com.cyvarix.core.media.MediaHelper;
import com.cyvarix.core.notificationcleaner.NotificationCleanManager;
import com.cyvarix.core.prefs.SettingsPrefs;
import com.elvodex.SwipeManager;

public class HomeFeatureAdapter extends RecyclerView.Adapter {

    /**
     * Used for strings and for every launch; each click casts it to Activity, so the adapter must
     * be built with an Activity or taps throw ClassCastException.
     */
    private Context context;
    /**
     * Any nonzero value replaces the notification row's default subtitle with a formatted count;
     * zero keeps the default text.
     */
    private int notificationCount;
    /**
     * getItemCount uses this array's length, so subtitleIds and iconIds need at least as many
     * entries in the same order, or binding throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] titleIds = new int[]{
            R.string.feature_phone_boost,
            R.string.feature_storage,
            R.string.feature_privacy,
            R.string.duplicate_photos,
            R.string.big_files,
            R.string.feature_notification_cleaner,
            R.string.feature_swipe,
    };

    private static final int[] subtitleIds = new int[]{
            R.string.feature_phone_boost_desc,
            R.string.feature_storage_desc,
            R.string.feature_privacy_desc,
            R.string.home_photo_desc,
            R.string.home_big_files_desc,
            R.string.home_notification_desc,
            R.string.home_swipe_desc,
    };

    private static final int[] iconIds = new int[]{
            R.drawable.ic_home_boost,
            R.drawable.ic_home_storage,
            R.drawable.ic_home_privacy,
            R.drawable.ic_home_photo,
            R.drawable.ic_home_big_files,
            R.drawable.ic_home_notification,
            R.drawable.ic_home_swipe,
    };

    public HomeFeatureAdapter(Context context) {
        this.context = context;
    }

    /**
     * The full rebind refreshes the notification row's subtitle, and it also re-reads storage
     * figures for the storage row.
     */
    public void setNotificationCount(int notificationCount) {
        this.notificationCount = notificationCount;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return titleIds.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever returns FeatureViewHolder.
        FeatureViewHolder featureHolder = (FeatureViewHolder) holder;
        featureHolder.iconView.setImageResource(iconIds[position]);
        featureHolder.titleView.setText(context.getString(titleIds[position]));
        featureHolder.subtitleView.setText(context.getString(subtitleIds[position]));
        // The storage description is a format string that takes two arguments: available space,
        // then used percent, read from MediaHelper at bind time.
        if (position == 1) {
            MediaHelper.StorageInfo storageInfo = MediaHelper.getInstance().getStorageInfo();
            String subtitle = String.format(context.getString(subtitleIds[position]), storageInfo.availableSpace, storageInfo.usedPercent);
            featureHolder.subtitleView.setText(subtitle);
        } else if (position == 5) {
            if (NotificationCleanManager.getInstance().isNotificationAccessEnabled(context)) {
                if (notificationCount == 0) {
                    featureHolder.subtitleView.setText(context.getString(subtitleIds[position]));
                } else {
                    String subtitle = String.format(context.getString(R.string.home_notification_count), notificationCount);
                    featureHolder.subtitleView.setText(subtitle);
                }
            } else {
                featureHolder.subtitleView.setText(context.getString(R.string.home_notification_disabled));
            }
        } else {
            featureHolder.subtitleView.setText(context.getString(subtitleIds[position]));
        }

        // The listener captures the bound position and is replaced on every bind; the list never
        // changes length, so positions stay valid.
        featureHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (position) {
                    case 0: //Phone Boost
                    {
                        EventTracker.getInstance().logEvent(context, "boost", "entry", "home");
                        Intent intent = new Intent(context, PhoneBoostActivity.class);
                        ((Activity) context).startActivityForResult(intent, 102);
                    }
                    break;
                    case 1: //storage cleaner
                    {
                        EventTracker.getInstance().logEvent(context, "storage", "entry", "home");
                        Intent intent2 = new Intent(context, StorageActivity.class);
                        ((Activity) context).startActivityForResult(intent2, 102);
                    }
                    break;
                    case 2: //privacy cleaner
                    {
                        EventTracker.getInstance().logEvent(context, "privacy", "entry", "home");
                        Intent intent = new Intent(context, PrivacyCleanActivity.class);
                        ((Activity) context).startActivityForResult(intent, 102);
                    }
                    break;
                    case 3: //photo cleaner
                    {
                        EventTracker.getInstance().logEvent(context, "photo", "entry", "home");
                        Intent intent2 = new Intent(context, DuplicatePhotosActivity.class);
                        ((Activity) context).startActivityForResult(intent2, 102);
                    }
                    break;
                    case 4: //large cleaner
                    {
                        EventTracker.getInstance().logEvent(context, "big", "entry", "home");
                        Intent intent = new Intent(context, BigFileActivity.class);
                        ((Activity) context).startActivityForResult(intent, 102);
                    }
                    break;
                    case 5: //notification cleaner
                    {
                        EventTracker.getInstance().logEvent(context, "notification", "entry", "home");
                        // Access is checked again at click time rather than reusing the bind-time
                        // result, since it may have changed. Without access the user goes to the
                        // recommend screen instead of the app list.
                        Intent intent2 = new Intent(context, NotificationCleanManager.getInstance().isNotificationAccessEnabled(context) ? NotificationCleanerAppListActivity.class : NotificationCleanerRecommendActivity.class);
                        ((Activity) context).startActivityForResult(intent2, 102);
                    }
                    break;
                    case 6: //swipe
                    {
                        EventTracker.getInstance().logEvent(context, "swipe", "entry", "home");
                        SwipeManager man = SwipeManager.getInstance();
                        SettingsPrefs prefs = SettingsPrefs.getInstance();
                        // The first swipe tap turns swipe on and stores enable_swipe, but only if
                        // the manager reports it available. The flag is cleared either way, so an
                        // unavailable first try is never repeated. The settings screen opens in
                        // every case.
                        if (prefs.getBoolean("is_first_open_swipe", true)) {
                            if (man.isAvailable()) {
                                man.setEnabled(true);
                                prefs.putBoolean("enable_swipe", true);
                            }
                            prefs.putBoolean("is_first_open_swipe", false);
                        }
                        Intent intent = new Intent(context, SwipeEnableActivity.class);
                        ((Activity) context).startActivityForResult(intent, 102);
                    }
                    break;
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_home_feature, parent, false);
        return new FeatureViewHolder(view);
    }

    /**
     * Looks the three row views up once per inflated row, so rebinding does not repeat
     * findViewById.
     */
    private class FeatureViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subtitleView;
        ImageView iconView;

        FeatureViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.feature_title);
            this.subtitleView = itemView.findViewById(R.id.feature_subtitle);
            this.iconView = itemView.findViewById(R.id.feature_icon);
        }
    }
}
