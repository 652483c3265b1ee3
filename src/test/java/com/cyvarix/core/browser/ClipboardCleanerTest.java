package com.cyvarix.core.browser;

import static org.junit.Assert.assertEquals;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClipboardCleanerTest {

    @Test
    public void cleaningEmptiesTheClipboardCount() {
        Context context = RuntimeEnvironment.getApplication();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("note", "a copied password"));
        assertEquals(1, ClipboardCleaner.getClipboardItemCount(context));

        ClipboardCleaner.clearClipboard(context);

        assertEquals(0, ClipboardCleaner.getClipboardItemCount(context));
    }
}
