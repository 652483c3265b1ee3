/*
 * Holds one AES/CBC/PKCS5Padding cipher, set to decrypt with the given key and AesKeyTable.iv.
 * decrypt returns null if setup threw.
 */
package com.cyvarix.core.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {
    private Cipher cipher = null;

    public AesDecryptor(byte[] encodedKey) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(encodedKey, "AES");
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            IvParameterSpec ivParameterSpec = new IvParameterSpec(AesKeyTable.iv);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
        } catch (Exception e) {
        }
    }

    public byte[] decrypt(byte[] src) throws Exception {
        if (cipher != null) {
            // doFinal resets the cipher to its initialized state, so every call decrypts a
            // separate message with the same IV.
            return cipher.doFinal(src);
        } else {
            return null;
        }
    }
}
