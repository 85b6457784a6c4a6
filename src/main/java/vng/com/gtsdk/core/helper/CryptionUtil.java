/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode with PKCS5 padding, and carries the
 * ciphertext as Base64. Both methods use the same transformation and build the same IV, so decrypt
 * reverses encrypt only when it is given the same key.
 */
package vng.com.gtsdk.core.helper;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptionUtil {
    public static final String CIPER_AL = "AES/CBC/PKCS5Padding";

    /**
     * The key must be exactly 16 UTF-8 bytes. Sixteen ASCII characters pass, but a 16-character
     * key containing accented letters encodes longer and is rejected with IllegalAccessException.
     */
    public static String encrypt(String key, String strPlain) throws IllegalAccessException, GeneralSecurityException {
        byte[] keyBytes = key.getBytes(Charset.forName("UTF-8"));

        if (keyBytes.length != 16) {
            throw new IllegalAccessException("Invalid key size.");
        }
        SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance(CIPER_AL);

        cipher.init(
                Cipher.ENCRYPT_MODE,
                secretKeySpec,
                new IvParameterSpec(new byte[(16)]));
        // Base64.DEFAULT wraps long output into lines and ends it with a newline. The DEFAULT
        // decode in decrypt accepts both.
        return Base64.encodeToString(cipher.doFinal(strPlain.getBytes(Charset.forName("UTF-8"))), Base64.DEFAULT);

    }

    /**
     * Malformed Base64 makes decode throw IllegalArgumentException. A wrong key or damaged data
     * usually fails in doFinal with a GeneralSecurityException such as BadPaddingException.
     */
    public static String decrypt(String key, String strEncrypted) throws GeneralSecurityException {
        byte[] encryptedBytes = Base64.decode(strEncrypted.getBytes(), Base64.DEFAULT);
        byte[] secretKeyBytes = key.getBytes(Charset.forName("UTF-8"));

        // Secret key must be 128 bits in length.
        if (secretKeyBytes.length != 16)
            throw new IllegalArgumentException("Invalid key size.");
        SecretKeySpec secretKeySpec = new SecretKeySpec(secretKeyBytes, "AES");
        Cipher cipher = Cipher.getInstance(CIPER_AL);
        cipher.init(
                Cipher.DECRYPT_MODE,
                secretKeySpec,
                new IvParameterSpec(new byte[(16)]));
        byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
        return new String(decryptedBytes, Charset.forName("UTF-8"));
    }
}
