package com.cyvarix.clean.host;

import com.cyvarix.clean.TestTheApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Registers the stand-ins for the parts of a device that Robolectric lacks and starts the app's
 * process; the tests and the start runner call it after putting their files, apps and settings in
 * place.
 */
public class HostStandIns {

    public static void startApp() {
        // The providers are registered before startUp so that the app can already reach the
        // "media" and "browser" authorities while it starts.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Robolectric.setupContentProvider(BrowserProvider.class, "browser");
        ((TestTheApplication) RuntimeEnvironment.getApplication()).startUp();
    }
}
