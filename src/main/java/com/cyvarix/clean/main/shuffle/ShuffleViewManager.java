/*
 * Puts a ShuffleView over an activity's content. It auto-hides the view after 8 s and, 1 s after
 * each show, asks AdManager to place a native ad in the view's inner container. The view is held
 * weakly and created again when absent. shown marks a show in effect and is cleared only by hide,
 * while isShuffleVisible reads the view's own flag. Calls must come from the thread whose looper
 * the constructor captured.
 */
package com.cyvarix.clean.main.shuffle;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvarix.publisher.AdConfig;
import com.cyvarix.publisher.AdManager;

import java.lang.ref.WeakReference;

public class ShuffleViewManager {
    private WeakReference<ShuffleView> shuffleViewRef;
    private boolean shown = false;
    private Activity activity;
    private Handler handler;

    public ShuffleViewManager(Activity activity) {
        this.activity = activity;
        handler = new Handler(Looper.myLooper());
    }

    /**
     * Only hides: it stops spawning, clears the dim and makes the view invisible, but keeps it for
     * reuse and leaves shown set.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (shuffleViewRef.get() != null) {
                shuffleViewRef.get().setHidden(true);
            }
        }
    };

    public boolean isShuffleVisible(){
        return shuffleViewRef != null && shuffleViewRef.get() != null && shuffleViewRef.get().visible;
    }

    public boolean isShown() {
        return shown;
    }

    public void show() {
        if (activity != null) {
            if (shuffleViewRef == null || shuffleViewRef.get() == null) {
                ShuffleView shuffleView = new ShuffleView(activity);
                // Returns true for every touch, so content underneath gets none while the overlay
                // is attached. A touch dismisses it only while it is visible.
                shuffleView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (shuffleViewRef.get()!=null && shuffleViewRef.get().visible) {
                            hide();
                        }
                        return true;
                    }
                });
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                activity.addContentView(shuffleView, layoutParams);
                // A new view starts its own spawn loop here; a reused one restarts it through
                // show().
                shuffleView.scheduleNextSpawn();
                shuffleViewRef = new WeakReference<>(shuffleView);
            } else {
                shuffleViewRef.get().show();
            }
            // Every show posts another auto-hide.
            handler.postDelayed(hideRunnable, 8000);
            shown = true;
            // Delayed 1000 ms and checked against shown, so a hide in between skips the ad.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (shown) {
                        AdConfig adConfig = new AdConfig(0);
                        adConfig.setVisibleOnLoad(true);
                        adConfig.matchParentWidth = true;
                        adConfig.setAnimated(true);
                        AdManager.getInstance().showNativeAd(shuffleViewRef.get().getRootView(), "shuffle_native", adConfig);
                    }
                }
            }, 1000);
        }
    }

    public void hide() {
        // Cleared before the view check, so a pending ad request is skipped even when no view
        // remains.
        shown = false;
        if (shuffleViewRef != null && shuffleViewRef.get() != null) {
            handler.removeCallbacks(hideRunnable);
            // The destroyed view stays referenced, so the next show reuses it and rebuilds its
            // container.
            shuffleViewRef.get().destroy();
        }
    }

    /**
     * Leaves the overlay dimmed and marked visible but stops spawning and cancels the auto-hide;
     * it does nothing unless a show is in effect.
     */
    public void hideTemporarily() {
        if (shuffleViewRef != null && shuffleViewRef.get() != null) {
            if (shown) {
                shuffleViewRef.get().setHidden(false);
                handler.removeCallbacks(hideRunnable);
            }
        }
    }
}
