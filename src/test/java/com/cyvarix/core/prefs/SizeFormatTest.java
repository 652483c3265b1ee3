/*
 * Checks SizeFormat's text for byte counts: sizes start at KB (512 bytes give 0.5KB), move to the
 * largest unit whose value stays under 1024, and show one decimal unless the caller passes a
 * pattern.
 */
package com.cyvarix.core.prefs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SizeFormatTest {

    @Test
    public void sizesTakeTheLargestUnitBelow1024WithOneDecimal() {
        assertEquals("0.5KB", SizeFormat.formatSize(512));
        assertEquals("1.5KB", SizeFormat.formatSize(1536));
        // 1023 KB stays in KB, being just under 1024.
        assertEquals("1023.0KB", SizeFormat.formatSize(1023L * 1024));
        assertEquals("12.5MB", SizeFormat.formatSize(12800L * 1024));
        assertEquals("5.0GB", SizeFormat.formatSize(5L << 30));
    }

    @Test
    public void partsSplitNumberFromUnitWithTheCallersPattern() {
        assertArrayEquals(new String[]{"2", "MB"}, SizeFormat.formatSizeParts(2.4 * 1024 * 1024, "#0"));
        assertEquals("1.25GB", SizeFormat.formatSizeWithPattern(5L << 28, "#0.00"));
    }
}
