/*
 * Builds custom RemoteViews notifications. One is an ongoing toolbar whose five buttons each open
 * a feature activity and which draws the battery level as a bar. The other kind is an
 * auto-cancelled notification per feature, whose text, progress arc and target activity are chosen
 * by notice id. Bars and arcs are drawn by sizing a ShapeDrawable, drawing it onto a bitmap of
 * that size and setting the bitmap on an image view.
 */
package com.cyvarix.clean.function.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.cyvarix.clean.R;
import com.cyvarix.clean.function.appmanager.AppManagerActivity;
import com.cyvarix.clean.function.battery.BatterySaveActivity;
import com.cyvarix.clean.function.clean.CleanActivity;
import com.cyvarix.clean.function.cpu.CPUCoolActivity;
import com.cyvarix.clean.function.phoneboost.PhoneBoostActivity;
import com.cyvarix.core.battery.BatteryStatus;
import com.cyvarix.core.battery.BatteryTracker;
import com.cyvarix.core.media.MediaHelper;

public class NotificationUtils {
    /**
     * Parallel to activityClasses: the button at index i opens the activity at index i, so both
     * arrays must keep the same order and length.
     */
    private static final int[] buttonIds = {
            R.id.ll_notify_junk, R.id.ll_notify_boost,
            R.id.ll_notify_battery, R.id.ll_notify_cpu,
            R.id.ll_notify_app_manager};
    private static final Object[]  activityClasses = {CleanActivity.class,
            PhoneBoostActivity.class,BatterySaveActivity.class,
            CPUCoolActivity.class,AppManagerActivity.class};

    /**
     * Wraps an empty Intent under request code 6 with the caller's flag; it serves as the
     * toolbar's content intent.
     */
    private static PendingIntent createActivityIntent(int flag, Context context) {
        Intent intent = new Intent();
        return PendingIntent.getActivity(context, 6, intent, flag);
    }


    /**
     * Progress is a fraction of a full circle, drawn clockwise from 12 o'clock (-90 degrees): 0.25
     * sweeps 90 degrees, a quarter. Zero or negative progress draws a half circle instead. The
     * bitmap is 48dp square.
     */
    private static Bitmap createProgressBitmap(Context cxt, float progress) {
        Shape arcShape = null;
        if (progress > 0) {
            float angle = progress * 360;
            arcShape = new ArcShape(-90, angle);
        } else {
            arcShape = new ArcShape(-90, 180);
        }
        ShapeDrawable sDrawable = new ShapeDrawable(arcShape);
        sDrawable.getPaint().setColor(cxt.getResources().getColor(R.color.notify_progress_arc));
        sDrawable.getPaint().setStyle(Paint.Style.FILL);
        sDrawable.setIntrinsicWidth((int) dpToPx(cxt,48));
        sDrawable.setIntrinsicHeight((int) dpToPx(cxt,48));
        Bitmap bm = Bitmap.createBitmap(sDrawable.getIntrinsicWidth(), sDrawable.getIntrinsicHeight(),
                sDrawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bm);
        // Bounds must be set before draw, since a ShapeDrawable with empty bounds draws nothing.
        sDrawable.setBounds(0, 0, sDrawable.getIntrinsicWidth(), sDrawable.getIntrinsicHeight());
        sDrawable.draw(canvas);
        return bm;
    }

    /**
     * Posts the toolbar under id 99, so each call replaces the one already shown.
     */
    public static void showFlagNoClearNotification(Context cxt) {
        NotificationManager mNotifyMgr =
                (NotificationManager) cxt.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = null;
        Notification notification = null;
        notificationBuilder = new NotificationCompat.Builder(cxt);
        RemoteViews mRemoteView = new RemoteViews(cxt.getPackageName(), R.layout.noti_toolbar);
        for (int i = 0; i < buttonIds.length; i++) {
            Intent intent = new Intent(cxt, (Class<?>) activityClasses[i]);
            intent.putExtra("entry", "notification");
            // All buttons share request code 5, but each intent names a different activity, so
            // each gets its own PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(cxt, 5, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mRemoteView.setOnClickPendingIntent(buttonIds[i], pendingIntent);
            // only the battery button shows a level indicator
            if(buttonIds[i] !=  R.id.ll_notify_battery ){
                continue;
            }
            try{
                BatteryStatus batteryStatus = BatteryTracker.getInstance().getBatteryStatus();
                Shape mShape = new RectShape();
                ShapeDrawable mDrawable = new ShapeDrawable(mShape);
                mDrawable.getPaint().setColor(cxt.getResources().getColor(R.color.notify_battery_level));
                mDrawable.getPaint().setStyle(Paint.Style.FILL);
                mDrawable.setIntrinsicWidth((int) dpToPx(cxt,8));
                // The bar's height is 16dp scaled by level over scale, e.g. level 50 of 100 gives
                // 8dp. A zero result falls back to half height, since a bitmap cannot have zero
                // height.
                int vheight = (int) ((batteryStatus.level / (float)batteryStatus.scale) * dpToPx(cxt, 16));
                if (vheight > 0) {
                    mDrawable.setIntrinsicHeight(vheight);
                } else {
                    mDrawable.setIntrinsicHeight((int) (dpToPx(cxt, 16) * 0.5));
                }
                Bitmap bmpTemp = Bitmap.createBitmap(mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight(),
                        mDrawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bmpTemp);
                mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
                mDrawable.draw(canvas);
                mRemoteView.setImageViewBitmap(R.id.iv_notify_battery_level, bmpTemp);
            } catch (Exception e) {
                Log.e("NotificationUtils","sendFlagNoClearNotification: "+e.toString());
            }
        }
        notificationBuilder.setContent(mRemoteView)
                .setContentIntent(createActivityIntent(2, cxt)).setSmallIcon(R.mipmap.icon);
        notification = notificationBuilder.build();
        // FLAG_ONGOING_EVENT keeps the toolbar from being swiped away.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        mNotifyMgr.notify(99, notification);
    }
    
    public static void cancelNotification(Context cxt, int noticeId) {
        NotificationManager mNotifyMgr =
                (NotificationManager) cxt.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotifyMgr != null) {
            mNotifyMgr.cancel(noticeId);
        }
    }


    /**
     * Fills the layout given by layoutId according to noticeId, formatting content and
     * progressText into that branch's string. Ids 15 and 16 both post under id 17, so a charging
     * notification and a battery-left notification replace each other; every other id posts under
     * itself.
     */
    public static void showSomeFunctionNotification(Context cxt, int noticeId, String content, String progressText, int layoutId) {
        NotificationManager mNotifyMgr =
                (NotificationManager) cxt.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = null;
        Notification notification = null;
        notificationBuilder = new NotificationCompat.Builder(cxt);
        RemoteViews mRemoteView = new RemoteViews(cxt.getPackageName(), layoutId);
        Intent intent;
        // 14: junk clean, 15/16: battery, 12: phone boost, otherwise: cpu
        if (noticeId == 14) {
            mRemoteView.setTextViewText(R.id.tv_notify_title,Html.fromHtml(String.format(cxt.getResources().getString(R.string.noti_junk_found), content)));
            mRemoteView.setTextViewText(R.id.tv_notify_size,content);
            // Keeps digits, dots, parentheses and backslashes, e.g. 250.5 MB becomes 250.5. That
            // number is divided by the total storage, itself divided by 1024 twice, to give the
            // arc's fraction.
            String junk = content.replaceAll("[^(0-9\\\\.)]", "");
            int minfo = (int) (MediaHelper.getInstance().getTotalStorage() / 1024L / 1024L);
            // If the number cannot be parsed, the exception is caught and the arc is left out.
            try{
                Bitmap arcBitmap = createProgressBitmap(cxt,Float.valueOf(junk)/minfo);
                mRemoteView.setImageViewBitmap(R.id.iv_notify_junk_arc, arcBitmap);
            } catch (Exception e) {
                Log.e("NotificationUtils","showSomeFunctionNotification JUNK_CLEAN_NOTIFICATION: "+e.toString());
            }
            intent = new Intent(cxt, CleanActivity.class);
        } else if(noticeId == 15 || noticeId == 16){
            if (noticeId == 15) {
                mRemoteView.setTextViewText(R.id.tv_notify_charging,Html.fromHtml(String.format(cxt.getResources().getString(R.string.noti_charging_full_in), content)));
            }else{
                mRemoteView.setTextViewText(R.id.tv_notify_charging,Html.fromHtml(String.format(cxt.getResources().getString(R.string.noti_battery_left), content)));
            }
                intent = new Intent(cxt, BatterySaveActivity.class);
        }else if(noticeId == 12){
            // Without progressText the boost layout gets no memory text, percentage or arc; only
            // the tap target is set.
            if( !TextUtils.isEmpty(progressText) ){
                mRemoteView.setTextViewText(R.id.tv_notify_memory,Html.fromHtml(String.format(cxt.getResources().getString(R.string.noti_memory_used), content, progressText)));
                mRemoteView.setTextViewText(R.id.tv_notify_percent,progressText+"%");
                try{
                    // progressText is a percentage, e.g. 65 gives 0.65 and an arc of 234 degrees.
                    Bitmap arcBitmap = createProgressBitmap(cxt,Float.valueOf(progressText)/100);
                    mRemoteView.setImageViewBitmap(R.id.iv_notify_boost_arc, arcBitmap);
                } catch (Exception e) {
                    Log.e("NotificationUtils","showSomeFunctionNotification PHONE_BOOST_NOTIFICATION: "+e.toString());
                }
            }
            intent = new Intent(cxt, PhoneBoostActivity.class);
        }else {
            mRemoteView.setTextViewText(R.id.tv_notify_cpu,Html.fromHtml(String.format(cxt.getResources().getString(R.string.noti_cpu_temperature), content, progressText)));
            intent = new Intent(cxt, CPUCoolActivity.class);
        }
        intent.putExtra("entry", "notification");
        // The toolbar buttons use the same request code 5 with FLAG_UPDATE_CURRENT. For the same
        // activity, the existing PendingIntent is therefore reused with its extras replaced.
        PendingIntent pendingIntent = PendingIntent.getActivity(cxt, 5, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContent(mRemoteView).setAutoCancel(true)
                .setContentIntent(pendingIntent).setSmallIcon(R.mipmap.icon);
        notification = notificationBuilder.build();
        if (noticeId == 15 || noticeId == 16){
            mNotifyMgr.notify(17, notification);
        }else{
            mNotifyMgr.notify(noticeId, notification);
        }
    }
    /**
     * Converts dp to pixels using the screen density, e.g. 48dp is 144px at density 3.
     */
    private static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
