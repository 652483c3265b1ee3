// Stand-in for the swipe launcher SDK's switch (outside SDK): available once the SDK is set up
// (b_2.a(Application)); keeps the enabled flag.
package com.elvodex;

public class SwipeManager {

    private static SwipeManager instance;

    private boolean enabled;

    public static synchronized SwipeManager getInstance() {
        if (instance == null) {
            instance = new SwipeManager();
        }
        return instance;
    }

    public boolean isAvailable() {
        return b_2.a() != null;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSwipeEnabled(boolean enabled) {
        setEnabled(enabled);
    }
}
