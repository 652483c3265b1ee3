/*
 * Counts from the last health scan, with the cache size already formatted for display.
 */
package com.cyvarix.core.score;

public class ScanResult
{
    public int appCount;
    public int autoStartCount;
    public int batteryDrainCount;
    public String cacheSize;
}
