/*
 * Checks that HealthScoreManager's score drops with app caches on external storage and with
 * battery-draining settings. The test hears ScoreEvents on EventBus. scan starts a scan, waits for
 * its three events and returns the last score, and cache sizes one cache file.
 */
package com.cyvarix.core.score;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Environment;
import android.provider.Settings;

import com.cyvarix.clean.host.HostStandIns;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class HealthScoreManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Volatile so the polling loop in scan sees the subscriber's writes from whichever thread
     * delivers the events.
     */
    private volatile int events;
    private volatile int score;

    @Subscribe
    public void onScore(ScoreEvent event) {
        score = event.score;
        events++;
    }

    @Test
    public void cachesAndBatterySavingsEachCostTheirShareOfTheScore() throws Exception {
        HostStandIns.startApp();
        EventBus.getDefault().register(this);
        int clean = scan();

        cache(250);
        // Scores are read against the clean baseline. 250 MiB of cache costs 13 points, the same
        // file grown to 600 MiB costs 25, and the two settings cost another 10, giving clean minus
        // 35.
        assertEquals(clean - 13, scan());
        cache(600);
        assertEquals(clean - 25, scan());
        // Each setting on that drains the battery costs 5 points.
        Settings.System.putInt(app.getContentResolver(), "accelerometer_rotation", 1);
        Settings.System.putInt(app.getContentResolver(), "screen_off_timeout", 60000);
        assertEquals(clean - 35, scan());
        assertEquals(2, HealthScoreManager.getInstance().getResult().batteryDrainCount);
    }

    private int scan() throws InterruptedException {
        events = 0;
        HealthScoreManager.getInstance().startScan(app);
        // At most 2000 sleeps of 10 ms, about 20 seconds; the assertion fails if fewer than three
        // events came.
        for (int i = 0; i < 2000 && events < 3; i++) {
            Thread.sleep(10);
        }
        assertEquals(3, events);
        return score;
    }

    private static void cache(int mib) throws Exception {
        File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/com.example.game/cache");
        cache.mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(new File(cache, "data.bin"), "rw")) {
            // For 250 MiB, setLength makes the file 262,144,000 bytes long without writing data.
            file.setLength((long) mib << 20);
        }
    }
}
