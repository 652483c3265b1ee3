package com.cyvarix.clean;

import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Robolectric starts this in place of TheApplication (its Test name prefix). A device starts each
 * run in a new process, while Robolectric keeps static fields from one test to the next; so the
 * singletons of the app and its stand-ins, the default EventBus and Glide are dropped first, and
 * every test starts as a new process would. Robolectric also creates the application before a test
 * can put files, apps and settings on the device, which a device has before the process starts; so
 * TheApplication's start-up waits for {@link #startUp()}, which HostStandIns.startApp() calls.
 */
public class TestTheApplication extends TheApplication {

    private static final String[] PACKAGES = {"com/cyvarix", "com/bralavo", "com/elvodex", "com/analytics",
            "com/google/firebase/a", "com/google/android/gms/ads", "com/facebook/ads", "com/duapps",
            "com/ducaller", "com/android/billingclient"};

    @Override
    public void onCreate() {
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            for (String pkg : PACKAGES) {
                dropSingletons(new File("target/classes/" + pkg), pkg.replace('/', '.'));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Glide.tearDown();
    }

    public void startUp() {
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
                Class<?> type = Class.forName(pkg + "." + name.substring(0, name.length() - 6), false,
                        getClassLoader());
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        }
    }
}
