/*
 * Tests reading and cleaning browser data. Rows are inserted into the browser bookmarks and
 * searches tables through the content resolver, counted through BrowserDataReader, and then
 * cleared by CleanRecorder. The Chrome test registers a second provider under Chrome's authority
 * and installs the Chrome package so that its data is read too.
 */
package com.cyvarix.core.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

import com.cyvarix.clean.host.BrowserProvider;
import com.cyvarix.clean.host.HostStandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CleanRecorderTest {

    private static final Uri BOOKMARKS = Uri.parse("content://browser/bookmarks");
    private static final Uri SEARCHES = Uri.parse("content://browser/searches");
    private static final Uri CHROME = Uri.parse("content://com.android.chrome.browser/bookmarks");

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        HostStandIns.startApp();
    }

    @Test
    public void onlyVisitedTitledPagesCountAndTheCleanKeepsSavedBookmarks() {
        // Only titled rows with visits count as history: "Saved and visited" and "Visited", so 2;
        // the untitled row and the saved, unvisited one are left out, and the two search rows make
        // the other 2.
        bookmark("Saved page", "https://saved.example/", 0, 1);
        bookmark("Saved and visited", "https://both.example/", 2, 1);
        bookmark("", "https://untitled.example/", 4, 0);
        bookmark("Visited", "https://visited.example/", 1, 0);
        search("kittens");
        search("weather");
        BrowserDataReader reader = BrowserDataReader.getInstance();

        assertEquals(2, reader.getBrowserRecords(app, false).size());
        assertEquals(2, reader.getBrowserRecords(app, true).size());

        // The clean empties history and searches but leaves the 2 rows marked as saved in the
        // bookmarks table.
        CleanRecorder.getInstance().clean(app);

        assertEquals(0, reader.getBrowserRecords(app, false).size());
        assertEquals(0, reader.getBrowserRecords(app, true).size());
        assertEquals(2, count(BOOKMARKS));
        assertEquals(0, count(SEARCHES));
    }

    @Test
    public void withoutSearchRowsTheSearchTermsComeFromPageTitles() {
        // With no search rows, the term comes from a visited page title: "kittens" is the part
        // before " - ", and the plain title yields no term.
        bookmark("kittens - Example Search", "https://search.example/?q=kittens", 1, 0);
        bookmark("A plain page", "https://plain.example/", 1, 0);

        List<BrowserRecord> searches = BrowserDataReader.getInstance().getBrowserRecords(app, true);

        assertEquals(1, searches.size());
        assertEquals("kittens", searches.get(0).title);
    }

    @Test
    public void chromesCleanKeepsItsVisitedBookmarks() {
        // Chrome data is read only when its provider authority answers and its package is
        // installed.
        Robolectric.setupContentProvider(BrowserProvider.class, "com.android.chrome.browser");
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        shadowOf(app.getPackageManager()).installPackage(chrome);
        bookmark(CHROME, "Saved and visited", "https://both.example/", 2, 1);
        bookmark(CHROME, "Visited", "https://visited.example/", 1, 0);

        CleanRecorder.getInstance().clean(app);

        // After the clean the reader finds no Chrome bookmarks, while one of the two rows stays in
        // the table.
        assertEquals(0, BrowserDataReader.getInstance().getChromeBookmarks(app).size());
        assertEquals(1, count(CHROME));
    }

    private void bookmark(String title, String url, int visits, int saved) {
        bookmark(BOOKMARKS, title, url, visits, saved);
    }

    /**
     * Column names match the provider: title, url, visit count, and bookmark set to 1 for a saved
     * row or 0 otherwise.
     */
    private void bookmark(Uri table, String title, String url, int visits, int saved) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        values.put("visits", visits);
        values.put("bookmark", saved);
        app.getContentResolver().insert(table, values);
    }

    private void search(String term) {
        ContentValues values = new ContentValues();
        values.put("search", term);
        app.getContentResolver().insert(SEARCHES, values);
    }

    private int count(Uri uri) {
        // Counts every row, whatever its visits or bookmark flag.
        Cursor cursor = app.getContentResolver().query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
