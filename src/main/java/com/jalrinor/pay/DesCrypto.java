/*
 * Decrypts Base64 text with DES in CBC mode with PKCS5 padding, using a key built from a string's
 * bytes and a fixed eight-byte initialization vector. decrypt decodes the Base64 and hands the
 * bytes to decryptDes. It then turns the plaintext back into a String with the platform default
 * charset. Any failure along the way yields an empty string instead of an exception.
 */
package com.jalrinor.pay;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class DesCrypto {

    public DesCrypto() {
    }

    public static String decrypt(String key, String data) {
        byte decrypted[];
        String result;
        result = "";
        try {
            String osName = System.getProperty("os.name");
            if (osName != null && (osName.equalsIgnoreCase("sunos") || osName.equalsIgnoreCase("linux")))
                decrypted = decryptDes(key, Base64.decode(data, 0));
            else
                decrypted = decryptDes(key, Base64.decode(data, 0));
            result = new String(decrypted);
        } catch (Exception exception) {
        }
        return result;
    }

    private static byte[] decryptDes(String key, byte data[])
            throws Exception {
        try {
            // DESKeySpec uses the first eight bytes of the key and throws if fewer than eight are
            // given; that failure ends as the empty result in decrypt.
            DESKeySpec keySpec = new DESKeySpec(key.getBytes());
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = skf.generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            byte[] decryptData = cipher.doFinal(data);
            return decryptData;
        } catch (Exception e) {
            throw new Exception(e);
        }
    }
}
