// Stand-in for the DU Caller (caller ID) SDK entry point: com.ducaller.fsdk.b.a_2.
package com.ducaller.fsdk.b;

import android.content.Context;

/**
 * Records what it is set up with.
 */
public class a_2 {
    /**
     * The JSON config of the last init call, null before it.
     */
    public static String config;
    public static String callerKey;
    public static boolean flagA;
    public static boolean flagB;

    public static void a(Context context, String json) {
        config = json;
    }

    public static void a(String key) {
        callerKey = key;
    }

    public static void a(boolean value) {
        flagA = value;
    }

    public static void b(boolean value) {
        flagB = value;
    }
}
