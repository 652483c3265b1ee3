/*
 * Walks the swipe feature reached from row 6 of home's feature list. The first visit stores
 * enable_swipe to match SwipeManager's availability. A click on the swipe row flips both the
 * checkbox and the stored value, and a new visit shows the flipped state. The tutorial row starts
 * PlayVideoActivity, which must stay open. The expected first state is read before the visit, so
 * the test holds whether or not availability is reported.
 */
package com.cyvarix.clean.function.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.cyvarix.clean.R;
import com.cyvarix.clean.host.HostStandIns;
import com.cyvarix.clean.main.MainActivity;
import com.cyvarix.clean.main.PlayVideoActivity;
import com.cyvarix.core.prefs.SettingsPrefs;
import com.elvodex.SwipeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SwipeEnableActivityTest {

    @Test
    public void theFirstVisitTurnsSwipeOnTheSwitchFlipsItAndTheVideoPlaysInTheApp() {
        ShadowChoreographer.setPaused(true);
        HostStandIns.startApp();
        SettingsPrefs prefs = SettingsPrefs.getInstance();
        // Written before MainActivity is built, so the value is stored when the home screen
        // starts.
        prefs.putBoolean("have_showed_recommend_video", true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The first visit turns swipe on where the SDK is set up.
        boolean on = SwipeManager.getInstance().isAvailable();
        SwipeEnableActivity swipe = openFrom(home);
        // Read before any click, so this is the value the first visit itself wrote.
        assertEquals(on, prefs.getBoolean("enable_swipe", false));
        CheckBox box = swipe.findViewById(R.id.check_box_swipe);
        assertEquals(on, box.isChecked());
        swipe.findViewById(R.id.layout_swipe_enable).performClick();
        assertEquals(!on, box.isChecked());
        // The default passed is the old state, so an unwritten key fails this check.
        assertEquals(!on, prefs.getBoolean("enable_swipe", on));
        // A second openFrom builds a new screen, so its checkbox can only reflect the stored
        // value.
        assertEquals(!on, ((CheckBox) openFrom(home).findViewById(R.id.check_box_swipe)).isChecked());

        swipe.findViewById(R.id.layout_tutorial_video).performClick();
        Intent video = shadowOf(swipe).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), video.getComponent().getClassName());
        // isFinishing false shows the player does not close itself while starting.
        assertFalse(Robolectric.buildActivity(PlayVideoActivity.class, video).setup().get().isFinishing());
    }

    /**
     * Scrolls so row 6 can be bound, and idles 100 ms of the paused looper so it is laid out. It
     * then clicks the row and builds the activity that click started; the holder lookup returns
     * null if the row was not laid out.
     */
    private static SwipeEnableActivity openFrom(MainActivity home) {
        RecyclerView list = home.findViewById(R.id.rcy_feature_list);
        list.scrollToPosition(6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.findViewHolderForAdapterPosition(6).itemView.performClick();
        return Robolectric.buildActivity(SwipeEnableActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
    }
}
