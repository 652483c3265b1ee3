/*
 * Pairs a setting type with its weight and an amount scaled from the given value.
 */
package com.cyvarix.core.battery;

public class SaveItem {
    public int amount;
    public int type;
    public int unit;

    public static final int[] WEIGHTS = new int[]{1, 1, 2, 6, 2, 2, 2, 2, 10};

    public SaveItem(int type, int percent) {
        this.type = type;
        this.unit = WEIGHTS[type];
        // A type above 8 throws when it indexes WEIGHTS. For example, type 3 with 50 gives unit 6
        // and amount 3.
        this.amount = (int) (this.unit * percent / 100.0F);
    }
}
