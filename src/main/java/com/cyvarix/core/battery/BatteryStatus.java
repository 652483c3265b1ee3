/*
 * Mutable snapshot of battery readings that BatteryTracker fills from battery intents and hands
 * out through getBatteryStatus.
 */
package com.cyvarix.core.battery;

public class BatteryStatus {
    public int level;
    public int scale;
    public int status;
    public float temperature;
    public float voltage;
    public String technology;
    public int capacity;
    public int currentCapacity;
    public int health;
    public int plugType = 0;
    public boolean plugged;
    public long chargeStartTime = 0;
}
