/*
 * Exercises NotificationService as the listener: what it captures and cancels, what it leaves in
 * the status bar, and how its summary notification (id 101) tracks the captured count. setUp
 * grants access, gives three packages icons, starts the app, allows Chat and Mail but not Game,
 * then creates and binds the service. post adds a notification to the shadow's active list with a
 * fresh id and when, then hands it to onNotificationPosted. The store and the summary are read
 * back afterwards, the summary by inflating its RemoteViews.
 */
package com.cyvarix.clean.function.notificationcleaner.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvarix.clean.R;
import com.cyvarix.clean.function.notificationcleaner.NotificationCleanActivity;
import com.cyvarix.clean.host.HostStandIns;
import com.cyvarix.core.notificationcleaner.bean.NotificationAppBean;
import com.cyvarix.core.notificationcleaner.bean.NotificationItem;
import com.cyvarix.core.notificationcleaner.data.NotificationCleanStore;
import com.cyvarix.core.notificationcleaner.event.AppMarker;
import com.cyvarix.core.notificationcleaner.event.AppRecord;
import com.cyvarix.core.notificationcleaner.event.NameCount;
import com.cyvarix.core.notificationcleaner.manager.AppFilter;
import com.cyvarix.core.prefs.SettingsPrefs;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

/**
 * The service is started as the system starts it once access is granted: created and bound. A
 * notification is put in the status bar (the listener's active notifications) and handed to
 * onNotificationPosted, as the system does.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<NotificationService> controller;
    private NotificationService service;
    /**
     * Bumped on every post, so each notification gets a larger when and a distinct id.
     */
    private long when = 1000L;

    @Before
    public void setUp() {
        // The secure setting holds package/class, the flattened form of the service's component.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NotificationService.class.getName());
        for (String pkg : new String[]{"com.example.chat", "com.example.mail", "com.example.game"}) {
            // Icons for all three packages, so the summary has one to show for each app.
            shadowOf(app.getPackageManager()).setApplicationIcon(pkg,
                    new BitmapDrawable(app.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        }
        HostStandIns.startApp();
        allow("com.example.chat");
        allow("com.example.mail");
        // Created and bound through the listener interface intent, the way the system starts a
        // granted listener.
        controller = Robolectric.buildService(NotificationService.class,
                new Intent(NotificationListenerService.SERVICE_INTERFACE)).create().bind();
        service = controller.get();
    }

    @Test
    public void capturesAndCancelsTheAllowedAppsNotificationsAndCountsThemInTheSummary() {
        post("com.example.chat", new NotificationCompat.Builder(app).setContentTitle("Ann").setContentText("hi"));
        post("com.example.mail", new NotificationCompat.Builder(app).setContentTitle("Bill").setContentText("invoice"));
        post("com.example.chat", new NotificationCompat.Builder(app).setContentText("untitled"));
        // Game is not allowed, so its notification stays and its key is kept for the check below.
        String game = post("com.example.game", new NotificationCompat.Builder(app).setContentTitle("Play"));

        // The three allowed notifications were cancelled, leaving only Game's.
        assertEquals(1, service.getActiveNotifications().length);
        assertEquals(game, service.getActiveNotifications()[0].getKey());
        List<NotificationItem> items = NotificationCleanStore.getInstance().getItems();
        assertEquals(3, items.size());
        // Items are newest first: index 0 is the untitled Chat notification, whose title falls
        // back to its package name.
        assertEquals("com.example.chat", items.get(0).packageName);
        assertEquals("com.example.chat", items.get(0).title);
        assertEquals("untitled", items.get(0).text);
        assertEquals("Bill", items.get(1).title);
        assertEquals("invoice", items.get(1).text);

        Notification summary = summary();
        // Three captured from two apps give the count 3 and two icons.
        assertEquals("3", summaryCount(summary));
        assertEquals(2, summaryIcons(summary));
        assertTrue((summary.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Tapping the summary opens the clean screen.
        assertEquals(NotificationCleanActivity.class.getName(),
                shadowOf(summary.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void keepsTheWordsOfAStyledTitleAndText() {
        SpannableString title = new SpannableString("Ann");
        title.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, 0);
        SpannableString text = new SpannableString("hi there");
        text.setSpan(new StyleSpan(Typeface.ITALIC), 0, 2, 0);
        // Spans are dropped and only the plain words are stored.
        post("com.example.chat", new NotificationCompat.Builder(app).setContentTitle(title).setContentText(text));

        NotificationItem item = NotificationCleanStore.getInstance().getItems().get(0);
        assertEquals("Ann", item.title);
        assertEquals("hi there", item.text);
    }

    @Test
    public void leavesGroupSummariesOngoingAndSystemNotificationsAndAllWhileTheSwitchIsOff() {
        // A group summary is left alone even from an allowed app.
        post("com.example.chat", new NotificationCompat.Builder(app).setContentTitle("3 new")
                .setGroup("g").setGroupSummary(true));
        post("com.example.chat", new NotificationCompat.Builder(app).setContentTitle("call").setOngoing(true));
        Notification.Builder noClear = new Notification.Builder(app).setContentTitle("download");
        Notification notification = noClear.setSmallIcon(R.mipmap.icon).build();
        // FLAG_NO_CLEAR is set after build, so this notification is added by hand under id 40.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        shadowOf(service).addActiveNotification("com.example.mail", 40, notification);
        service.onNotificationPosted(last());
        // System UI's notification is left even when that package is enabled.
        AppFilter.getInstance().updateApp(bean("com.android.systemui", true));
        post("com.android.systemui", new NotificationCompat.Builder(app).setContentTitle("usb"));
        allow("com.example.game");
        // Updating Game to disabled after allowing it leaves it uncaptured.
        AppFilter.getInstance().updateApp(bean("com.example.game", false));
        post("com.example.game", new NotificationCompat.Builder(app).setContentTitle("Play"));
        // With cleaning switched off, even an allowed plain notification stays.
        SettingsPrefs.getInstance().putBoolean("is_open_notification_clean", false);
        post("com.example.chat", new NotificationCompat.Builder(app).setContentTitle("Ann"));

        // All six stay active, nothing is stored and no summary is posted.
        assertEquals(6, service.getActiveNotifications().length);
        assertEquals(0, NotificationCleanStore.getInstance().getNotificationCount());
        assertNull(summary());
    }

    @Test
    public void theSummaryFollowsTheCleanEventsAndACountKeptInTheStore() {
        post("com.example.chat", new NotificationCompat.Builder(app).setContentTitle("Ann"));
        post("com.example.chat", new NotificationCompat.Builder(app).setContentTitle("Ann"));
        post("com.example.mail", new NotificationCompat.Builder(app).setContentTitle("Bill"));
        post("com.example.mail", new NotificationCompat.Builder(app).setContentTitle("Bill"));
        // The service is started again, as after a reboot: the count is read from the store.
        controller.destroy();
        // Created without binding; posts still reach onNotificationPosted directly.
        controller = Robolectric.buildService(NotificationService.class).create();
        service = controller.get();
        post("com.example.chat", new NotificationCompat.Builder(app).setContentTitle("Ann"));
        // Four from before plus one gives five, so the count was read back from the store.
        assertEquals("5", summaryCount(summary()));

        // Each event changes the count the summary shows; idling the main looper lets the event be
        // handled before the summary is read.
        EventBus.getDefault().post(new AppMarker());
        idle();
        // AppMarker lowers the count from five to four.
        assertEquals("4", summaryCount(summary()));
        EventBus.getDefault().post(new NameCount("com.example.mail", 2));
        idle();
        // NameCount naming Mail with 2 takes two off the count and leaves only one app icon.
        assertEquals("2", summaryCount(summary()));
        assertEquals(1, summaryIcons(summary()));
        EventBus.getDefault().post(new AppRecord());
        idle();
        // AppRecord cancels the summary.
        assertNull(summary());
    }

    private void allow(String pkg) {
        AppFilter.getInstance().updateApp(bean(pkg, true));
    }

    private static NotificationAppBean bean(String pkg, boolean enabled) {
        NotificationAppBean bean = new NotificationAppBean();
        bean.packageName = pkg;
        bean.enabled = enabled;
        return bean;
    }

    private String post(String pkg, NotificationCompat.Builder builder) {
        // when is used, then incremented, so the id below is one more than the when.
        Notification notification = builder.setSmallIcon(R.mipmap.icon).setWhen(when++).build();
        // The shadow returns the key it gives the notification, and last() fetches it as the
        // system's record.
        String key = shadowOf(service).addActiveNotification(pkg, (int) when, notification);
        service.onNotificationPosted(last());
        return key;
    }

    private StatusBarNotification last() {
        StatusBarNotification[] active = service.getActiveNotifications();
        return active[active.length - 1];
    }

    private Notification summary() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
    }

    private String summaryCount(Notification summary) {
        FrameLayout parent = new FrameLayout(app);
        // Inflates the RemoteViews to read the pending count text.
        return ((TextView) summary.contentView.apply(app, parent).findViewById(R.id.tv_notifications_pending_count))
                .getText().toString();
    }

    private int summaryIcons(Notification summary) {
        FrameLayout parent = new FrameLayout(app);
        View view = summary.contentView.apply(app, parent);
        int shown = 0;
        for (int id : new int[]{R.id.iv_first_packageName, R.id.iv_second_packageName, R.id.iv_third_packageName}) {
            // A slot counts as shown when its BitmapDrawable holds a bitmap; all three slots are
            // checked here.
            if (((BitmapDrawable) ((ImageView) view.findViewById(id)).getDrawable()).getBitmap() != null) {
                shown++;
            }
        }
        return shown;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
