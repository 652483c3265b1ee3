/*
 * Checks how CardManager chooses suggestion cards and where each card leads. pickCards is called
 * with different arguments and with recent-run timestamps written to SettingsPrefs, and the chosen
 * types are compared as plain lists. openCard is called for every type from an AboutActivity host,
 * and the next started activity is matched to the expected feature.
 */
package com.cyvarix.clean.function.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cyvarix.clean.function.appmanager.AppManagerActivity;
import com.cyvarix.clean.function.battery.BatterySaveActivity;
import com.cyvarix.clean.function.bigfile.BigFileActivity;
import com.cyvarix.clean.function.clean.CleanActivity;
import com.cyvarix.clean.function.clean.reset.AppResetActivity;
import com.cyvarix.clean.function.cpu.CPUCoolActivity;
import com.cyvarix.clean.function.duplicatephotos.DuplicatePhotosActivity;
import com.cyvarix.clean.function.notificationcleaner.NotificationCleanerRecommendActivity;
import com.cyvarix.clean.function.phoneboost.PhoneBoostActivity;
import com.cyvarix.clean.function.privacy.PrivacyCleanActivity;
import com.cyvarix.clean.function.storage.StorageActivity;
import com.cyvarix.clean.host.HostStandIns;
import com.cyvarix.clean.main.AboutActivity;
import com.cyvarix.core.prefs.SettingsPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardManagerTest {

    @Test
    public void theThreeBestCardsAreChosenLeavingOutWhatRanInTheLastFiveMinutes() {
        HostStandIns.startApp();
        CardManager cards = CardManager.getInstance();
        // The argument changes the scoring: 7 yields types 0, 1, 2, while 0 yields 1, 10, 2.
        assertEquals(Arrays.asList(0, 1, 2), types(cards.pickCards(7)));
        // Equal scores go to the lower type.
        assertEquals(Arrays.asList(1, 10, 2), types(cards.pickCards(0)));

        SettingsPrefs prefs = SettingsPrefs.getInstance();
        prefs.putLong("last_clean_junk", System.currentTimeMillis());
        // A junk clean stamped just now drops type 0, and type 3 moves up to fill the third place.
        assertEquals(Arrays.asList(1, 2, 3), types(cards.pickCards(7)));
        // A boost hides the cooler card too.
        prefs.putLong("last_phone_boost_time", System.currentTimeMillis());
        assertEquals(Arrays.asList(1, 2, 6), types(cards.pickCards(7)));
        // A boost stamp 300000 ms (five minutes) old no longer hides anything, so type 3 comes
        // back.
        prefs.putLong("last_phone_boost_time", System.currentTimeMillis() - 300000L);
        assertEquals(Arrays.asList(1, 2, 3), types(cards.pickCards(7)));
        // An argument of 8 yields null rather than an empty list, so callers must handle null.
        assertNull(cards.pickCards(8));
    }

    @Test
    public void everyCardOpensItsFeature() {
        HostStandIns.startApp();
        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Class<?>[] features = {CleanActivity.class, BatterySaveActivity.class, PrivacyCleanActivity.class,
                CPUCoolActivity.class, PhoneBoostActivity.class, AppManagerActivity.class, StorageActivity.class,
                null, DuplicatePhotosActivity.class, BigFileActivity.class, AppResetActivity.class,
                NotificationCleanerRecommendActivity.class};
        for (int type = 0; type < features.length; type++) {
            // The same argument, 7, is passed for every type.
            CardManager.getInstance().openCard(activity, type, 7);
            // Type 7 is the only null entry. It starts no activity, so its check is the dialog and
            // empty-queue assertions after the loop.
            if (features[type] != null) {
                assertEquals(features[type].getName(),
                        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            }
        }
        // Idling lets any posted dialog show before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Every started activity was consumed inside the loop, so a further one here would mean
        // some type started two.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static List<Integer> types(List<CardItem> items) {
        List<Integer> types = new ArrayList<>();
        for (CardItem item : items) {
            types.add(item.type);
        }
        return types;
    }
}
