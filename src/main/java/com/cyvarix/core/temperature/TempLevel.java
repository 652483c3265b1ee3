package com.cyvarix.core.temperature;

public class TempLevel {

    // Levels 1 to 3 rise with temperature; 4 marks a reading outside the plausible range
    public static int levelOf(float temp) {
        if (temp <= 10.0F) {
            return 4;
        }
        if (temp < 42.0F) {
            return 1;
        }
        if (temp < 50.0F) {
            return 2;
        }
        if (temp < 90.0F) {
            return 3;
        }
        return 4;
    }

    /**
     * True only for readings above 10 and below 90; example: -1 is false and 45 is true.
     */
    public static boolean isWarm(float temp) {
        return levelOf(temp) != 4;
    }
}
