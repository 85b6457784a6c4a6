package com.syverio.client.data.utils;

import com.syverio.client.api.utils.XGLog;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts data batches for the data server: AES-128/CBC/PKCS5Padding, the AES key being the
 * first 16 characters of the key string (UTF-8), a random 16-byte IV written before the cipher
 * text.
 */
public class EncryptUtil {

    /**
     * Returns the IV followed by the cipher text. For example, 20 bytes of data pad to 32, giving
     * 16 + 32 = 48 bytes. Any failure gives null, including a key shorter than 16 characters.
     */
    public static byte[] encryptNoException(byte[] data, String key) {
        try {
            byte[] iv = new byte[16];
            // A fresh IV for every call; the receiver takes it from the first 16 bytes.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.substring(0, 16).getBytes("UTF-8"), "AES"),
                    new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data);
            byte[] result = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, result, 0, iv.length);
            System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
            return result;
        } catch (Exception e) {
            XGLog.w("encrypt failed " + e);
            return null;
        }
    }
}
