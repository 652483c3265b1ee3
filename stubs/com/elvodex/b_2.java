// Stand-in for the swipe launcher SDK's entry point (outside SDK, obfuscated name b_2): set up with
// the application and the app's swipe config.
package com.elvodex;

import android.app.Application;

public class b_2 {

    private static b_2 instance;

    private final Application application;

    private Object config;

    private b_2(Application application) {
        this.application = application;
    }

    public static synchronized void a(Application application) {
        if (instance == null) {
            instance = new b_2(application);
        }
    }

    public static b_2 a() {
        return instance;
    }

    public void a(Object config) {
        this.config = config;
    }
}
