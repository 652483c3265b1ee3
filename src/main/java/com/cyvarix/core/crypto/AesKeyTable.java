/*
 * Holds static IV and key bytes, and rebuilds a key array from the stored bytes.
 */
package com.cyvarix.core.crypto;

public class AesKeyTable {
    public static byte[] iv = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static byte[] encodedKey = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    // Each key byte is stored as 127 minus its value; byte 4 is fixed.
    public static byte[] decodeKey() {
        byte[] key = new byte[encodedKey.length];
        for (int i = 0; i < encodedKey.length; i++) {
            // The result can run from 0 to 255. The cast wraps values above 127, so a stored -1
            // gives 128, which becomes -128.
            key[i] = (byte) (127 - encodedKey[i]);
        }
        key[4] = 104;
        return key;
    }
}
