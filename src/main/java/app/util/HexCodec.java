/*
 * Converts between bytes, strings, hex text and backslash-u escapes. Hex output uses the uppercase
 * digit table; parsing strips spaces and uppercases its input before reading pairs of digits, so
 * spaced and packed forms both decode. Conversions between strings and bytes use the platform
 * default charset.
 */
package app.util;

import java.util.Locale;

/**
 * Utility methods for converting between hex strings, bytes, and escaped
 * Unicode sequences.
 */
public final class HexCodec {
    private static final String HEX_DIGITS = "0123456789ABCDEF";
    private static final char[] HEX_CHARS = HEX_DIGITS.toCharArray();

    /**
     * Emits two digits for each of the first len bytes, separated by single spaces with no
     * trailing space: {0x1F, (byte) 0xA0} gives "1F A0". Masking with 0xFF keeps a negative byte
     * from producing a negative index.
     */
    private static String toHexString(byte[] bytes, int len) {
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < len; i++) {
            str.append(HEX_CHARS[(bytes[i] & 0xFF) >> 4]);
            str.append(HEX_CHARS[(bytes[i] & 0x0F)]);
            str.append(' ');
        }
        return str.toString().trim().toUpperCase(Locale.US);
    }

    private static boolean isHexString(String sBuf) {
        String sTmp = sBuf.toString().trim().replace(" ", "").toUpperCase(Locale.US);
        int iLen = sTmp.length();
        // After spaces are removed the text needs an even length of at least two, so "1f a",
        // cleaned to "1FA", is rejected before the digit check.
        if (iLen <= 1 || iLen % 2 != 0) {
            return false;
        }
        for (int i = 0; i < iLen; i++) {
            if (!HEX_DIGITS.contains(sTmp.substring(i, i + 1))) {
                return false;
            }
        }
        return true;
    }

    private static String stringToHex(String s) {
        StringBuilder str = new StringBuilder();
        byte[] bs = s.getBytes();
        for (int i = 0; i < bs.length; i++) {
            str.append(HEX_CHARS[(bs[i] & 0xFF) >> 4]);
            str.append(HEX_CHARS[(bs[i] & 0x0F)]);
            str.append(' ');
        }
        return str.toString().trim();
    }

    /**
     * Packed form without separators: byte i fills chars 2i and 2i+1, so {0x1F, (byte) 0xA0} gives
     * "1FA0".
     */
    private static String bytesToHex(byte[] bytes, int len) {
        char[] chars = new char[len * 2];
        for (int i = 0; i < len; i++) {
            int value = bytes[i] & 0xFF;
            chars[i << 1] = HEX_CHARS[value >>> 4];
            chars[(i << 1) + 1] = HEX_CHARS[value & 0x0F];
        }
        return new String(chars);
    }

    private static String hexToString(String hex) {
        String res = hex.toString().trim().replace(" ", "").toUpperCase(Locale.US);
        char[] tmp = res.toCharArray();
        byte[] bytes = new byte[res.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // indexOf gives each digit's value and the high digit is shifted four bits, so "A5"
            // gives 10 << 4 | 5 = 165, stored as byte -91.
            bytes[i] = (byte) ((HEX_DIGITS.indexOf(tmp[i * 2]) << 4 | HEX_DIGITS.indexOf(tmp[i * 2 + 1])) & 0xFF);
        }
        return new String(bytes);
    }

    private static byte[] hexToBytes(String hex) {
        String hexStr;
        hexStr = hex.trim().replace(" ", "").toUpperCase(Locale.US);
        // An odd trailing digit is dropped because p rounds down: "ABC" gives one byte, 0xAB.
        int p = hexStr.length() / 2;
        byte[] buf = new byte[p];
        for (int i = 0; i < p; i++) {
            buf[i] = (byte) (Integer.decode("0x" + hexStr.substring(i * 2, i * 2 + 1) + hexStr.substring(i * 2 + 1, i * 2 + 2)) & 0xFF);
        }
        return buf;
    }

    private static String toUnicodeEscape(String s) {
        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            String tmp = Integer.toHexString(ch);
            ret.append("\\u");
            // pad the code unit to four hex digits
            for (int pad = tmp.length(); pad < 4; pad++) {
                ret.append('0');
            }
            ret.append(tmp);
        }
        return ret.toString();
    }

    private static String fromUnicodeEscape(String s) {
        int len = s.length() / 6;
        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < len; i++) {
            String word = s.substring(i * 6, (i + 1) * 6);
            String element = word.substring(2, 4);
            int hValue = Integer.valueOf(element, 16) << 8;
            element = word.substring(4);
            int lValue = Integer.valueOf(element, 16);
            int value = hValue | lValue;
            ret.append(new String(Character.toChars(value)));
        }
        return ret.toString();
    }
}
