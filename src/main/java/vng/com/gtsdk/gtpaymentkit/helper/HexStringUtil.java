/*
 * Converts between byte arrays and hex text through the 16-entry HEX_CHAR_TABLE, which is indexed
 * by a 4-bit value; parsing compares each character with the table's tenth entry to pick the
 * offset to subtract.
 */
package vng.com.gtsdk.gtpaymentkit.helper;

import java.util.Locale;

public class HexStringUtil {

    final static byte[] HEX_CHAR_TABLE = new byte[]{0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x61, 0x62, 0x63, 0x64, 0x65, 0x66};

    /**
     * Each byte becomes two characters, high nibble first, so the output is twice the input
     * length; masking with 0xFF keeps a negative byte's shift inside the table.
     */
    public static String byteArrayToHexString(byte[] raw) {
        byte[] hex = new byte[2 * raw.length];
        int index = 0;

        for (byte b : raw) {
            int v = b & 0xFF;
            hex[index++] = HEX_CHAR_TABLE[v >>> 4];
            hex[index++] = HEX_CHAR_TABLE[v & 0xF];
        }

        return new String(hex);
    }

    /**
     * The text is lowercased first, and two characters make one byte, so the output is half the
     * input length rounded down and a trailing odd character is ignored.
     */
    public static byte[] hexStringToByteArray(String s) {
        String a = s.toLowerCase(Locale.ENGLISH);
        byte[] b = new byte[a.length() / 2];
        for (int i = 0, j = 0; i < b.length; i++) {
            b[i] = (byte) a.charAt(j++);
            int second = (byte) a.charAt(j++);
            if (b[i] > HEX_CHAR_TABLE[9]) {
                b[i] = (byte) (b[i] - 87);
            } else {
                b[i] = (byte) (b[i] - 48);
            }
            if (second > HEX_CHAR_TABLE[9]) {
                second -= 87;
            } else {
                second -= 48;
            }
            b[i] = (byte) ((b[i] * 16) + second);
        }
        return b;
    }
}
