/*
 * Builds and cancels the app's own ongoing summary notification under id 101. showNotification
 * fills a custom RemoteViews layout with the pending count and up to five app icons, turning each
 * icon Drawable into a Bitmap because RemoteViews takes bitmaps; tapping it opens
 * NotificationCleanActivity. NotificationService calls showNotification whenever its pending list
 * or count changes, and cancelNotification with the same id once nothing is pending.
 */
package com.cyvarix.clean.function.notificationcleaner;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.cyvarix.clean.R;
import com.cyvarix.core.notificationcleaner.NotificationCleanManager;

import java.util.List;

public class NotificationCleanHelper {
    /**
     * Icon slots in the custom layout, filled in order from the front of the pending list; the
     * array's length caps how many icons appear.
     */
    private static final int[] iconIds = {
            R.id.iv_first_packageName,
            R.id.iv_second_packageName,
            R.id.iv_third_packageName,
            R.id.iv_fourth_packageName,
            R.id.iv_fifth_packageName
    };

    /**
     * Draws the drawable at its intrinsic size onto a new bitmap, using ARGB_8888 when it may have
     * transparency and the smaller RGB_565 only when it reports itself opaque.
     */
    private static Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotifyMgr != null) {
            mNotifyMgr.cancel(notificationId);
        }
    }

    public static void showNotification(Context context, List<String> pendingPackages, int pendingCount) {
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        RemoteViews view_custom = new RemoteViews(context.getPackageName(), R.layout.layout_custom_notification);

        Intent intent = new Intent(context, NotificationCleanActivity.class);
        // The fixed request code with FLAG_UPDATE_CURRENT makes every call match and update one
        // PendingIntent instead of adding a new one per refresh.
        PendingIntent pIntent = PendingIntent.getActivity(context, 7, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        view_custom.setOnClickPendingIntent(R.id.ll_custom_notification, pIntent);

        NotificationCleanManager cleaner = NotificationCleanManager.getInstance();
        view_custom.setTextViewText(R.id.tv_notifications_pending_count, String.valueOf(pendingCount));

        // Slots are blanked first so those past the package count show no image; with 3 packages,
        // slots 0 to 2 get icons and slots 3 and 4 stay empty.
        for (int iconId : iconIds) {
            view_custom.setImageViewBitmap(iconId, null);
        }

        // With 7 pending packages the else branch draws only the first five, which are the most
        // recently captured ones in the service's ordering.
        if (pendingPackages.size() < iconIds.length) {
            for (int i = 0; i < pendingPackages.size(); i++) {
                view_custom.setImageViewBitmap(iconIds[i], toBitmap(cleaner.getAppIcon(context, pendingPackages.get(i))));
            }
        } else {
            for (int i = 0; i < iconIds.length; i++) {
                view_custom.setImageViewBitmap(iconIds[i], toBitmap(cleaner.getAppIcon(context, pendingPackages.get(i))));
            }
        }

        mBuilder.setContent(view_custom).setContentIntent(pIntent)
                .setSmallIcon(R.mipmap.icon);

        Notification notification = mBuilder.build();
        // Ongoing, so the user cannot swipe it away; the flag also makes NotificationService's own
        // flag check skip this notification when it is posted.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        if (mNotifyMgr != null) {
            mNotifyMgr.notify(101, notification);
        }
    }
}
