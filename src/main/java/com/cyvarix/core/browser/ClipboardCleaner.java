/*
 * Empties the clipboard and counts its non-empty items; after clearClipboard the count is 0,
 * because the single empty text item is not counted.
 */
package com.cyvarix.core.browser;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

public class ClipboardCleaner
{
    /**
     * Replaces the primary clip with one plain-text item holding "" instead of removing the clip.
     */
    public static void clearClipboard(Context context)
    {
        ClipboardManager clipboardManager = (ClipboardManager)
                context.getSystemService("clipboard");
        ClipData clip = ClipData.newPlainText("clean", "");
        clipboardManager.setPrimaryClip(clip);
    }

    public static int getClipboardItemCount(Context context)
    {
        int result = 0;
        ClipboardManager clipboardManager = (ClipboardManager)
                context.getSystemService("clipboard");
        if (clipboardManager.hasPrimaryClip())
        {
            ClipData primaryClip = clipboardManager.getPrimaryClip();
            if (primaryClip != null)
            {
                int count = primaryClip.getItemCount();
                for (int i = 0; i < count; i++)
                {
                    ClipData.Item item = primaryClip.getItemAt(i);
                    // coerceToText also turns URI and intent items into text, so an item of any
                    // kind counts if its text is non-empty.
                    String itemStr = item.coerceToText(context).toString();
                    if (!TextUtils.isEmpty(itemStr))
                    {
                        result++;
                    }
                }
            }
        }
        return result;
    }
}
