/*
 * onCreate() only resets static state and does not call TheApplication.onCreate(). The real
 * start-up runs later, through startUp(). The reset order is: the default EventBus, then a
 * reflection scan for singleton fields in the listed packages, then a few named static caches,
 * then Glide and ShadowRunningApps.
 */
package com.cyvarix.clean;

import android.support.v4.app.NotificationManagerCompat;

import com.android.billingclient.api.BillingClient;
import com.bumptech.glide.Glide;
import com.cyvarix.clean.host.ShadowRunningApps;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Map;

/**
 * Robolectric starts this in place of TheApplication (its Test name prefix). A device starts each
 * run in a new process, while Robolectric keeps static fields from one test to the next; so the
 * singletons of the app and its stand-ins, the default EventBus, Glide and a few static caches are
 * dropped first, and every test starts as a new process would. Robolectric also creates the application before a test
 * can put files, apps and settings on the device, which a device has before the process starts; so
 * TheApplication's start-up waits for {@link #startUp()}, which HostStandIns.startApp() calls.
 */
public class TestTheApplication extends TheApplication {

    /**
     * Folder paths under target/classes; a package with no folder there is skipped, because
     * listFiles() returns null for it.
     */
    private static final String[] PACKAGES = {"com/cyvarix", "com/bralavo", "com/elvodex", "com/analytics",
            "com/google/firebase", "com/google/android/gms/ads", "com/facebook/ads", "com/duapps",
            "com/ducaller", "com/android/billingclient"};

    /**
     * The super call is left out on purpose; startUp() makes it later.
     */
    @Override
    public void onCreate() {
        try {
            // EventBus.getDefault() creates a new bus when this field is null, so subscribers from
            // an earlier test are gone.
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            for (String pkg : PACKAGES) {
                // Slashes turn into dots to give the package name the class lookup needs.
                dropSingletons(new File("target/classes/" + pkg), pkg.replace('/', '.'));
            }
            // Caches kept in statics outside the singletons: the support library's list of enabled
            // notification listeners and the billing stand-in's purchases.
            Field listeners = NotificationManagerCompat.class.getDeclaredField("sEnabledNotificationListeners");
            listeners.setAccessible(true);
            listeners.set(null, null);
            Field listenerPackages = NotificationManagerCompat.class.getDeclaredField("sEnabledNotificationListenerPackages");
            listenerPackages.setAccessible(true);
            listenerPackages.set(null, new HashSet<String>());
            Field owned = BillingClient.class.getDeclaredField("owned");
            owned.setAccessible(true);
            ((Map<?, ?>) owned.get(null)).clear();
        } catch (Exception e) {
            // Any reflection failure, such as a missing field or a failed cast, stops the run
            // instead of leaving stale state behind.
            throw new IllegalStateException(e);
        }
        Glide.tearDown();
        ShadowRunningApps.reset();
    }

    public void startUp() {
        // The only path to TheApplication's real start-up.
        super.onCreate();
    }

    private void dropSingletons(File dir, String pkg) throws Exception {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                dropSingletons(file, pkg + "." + name);
            } else if (name.endsWith(".class") && !name.equals("R.class") && !name.startsWith("R$")) {
                // Drops the six characters of ".class", so "A$B.class" becomes the binary name
                // "A$B". Passing false loads the class without running its static initialiser.
                Class<?> type = Class.forName(pkg + "." + name.substring(0, name.length() - 6), false,
                        getClassLoader());
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // Matches the usual lazy singleton: a field like "private static Foo instance"
                    // in Foo is set to null. A static final field, or one typed as an interface or
                    // another class, is left untouched.
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        }
    }
}
