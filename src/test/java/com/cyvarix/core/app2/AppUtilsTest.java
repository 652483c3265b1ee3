/*
 * Plain JUnit tests, with no Android runtime, of the size sorts in AppUtils.
 */
package com.cyvarix.core.app2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class AppUtilsTest {

    @Test
    public void sortsPutTheLargestFirstKeepTiesInOrderAndCompareSizesBeyondTheIntRange() {
        List<AppInfo> apps = new ArrayList<>();
        // Sizes are 1, 5, 1 and 3 GiB; 5L << 30 is 5,368,709,120, above Integer.MAX_VALUE, so the
        // expected order only holds if sizes are compared as longs.
        apps.add(app("a", 1L << 30, 5));
        apps.add(app("b", 5L << 30, 9));
        apps.add(app("c", 1L << 30, 5));
        apps.add(app("d", 3L << 30, 7));

        // Largest first, and the tie between a and c keeps their input order; cache sizes 5, 9, 5
        // and 7 give the same "bdac".
        assertEquals("bdac", labels(AppUtils.sortBySize(apps)));
        assertEquals("bdac", labels(AppUtils.sortByCacheSize(apps)));
        // The sorts reorder the given list, which now reads b, d, a, c, so get(0) is b; with its
        // cache zeroed the order by cache is d 7, a 5, c 5, b 0.
        apps.get(0).cacheSize = 0;
        assertEquals("dacb", labels(AppUtils.sortByCacheSize(apps)));
    }

    private static AppInfo app(String label, long size, long cacheSize) {
        AppInfo info = new AppInfo();
        info.label = label;
        info.size = size;
        info.cacheSize = cacheSize;
        return info;
    }

    private static String labels(List<AppInfo> apps) {
        StringBuilder labels = new StringBuilder();
        for (AppInfo info : apps) {
            labels.append(info.label);
        }
        return labels.toString();
    }
}
