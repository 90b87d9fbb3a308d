package com.lannotor.dol;

import java.util.Locale;

public final class HexUtil {
    private static final char[] HEX_CHARS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    private static final String HEX_DIGITS = "0123456789ABCDEF";

    /**
     * Encodes only the first size bytes. For example, {0x0A, 0xFF} becomes "0A FF", with trim
     * removing the trailing space.
     */
    private static String bytesToHex(byte[] datas, int size) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            int b = datas[i] & 0xff;
            sb.append(HEX_CHARS[b >> 4]);
            sb.append(HEX_CHARS[b & 0xf]);
            sb.append(' ');
        }

        // sb -> String
        return sb.toString().trim().toUpperCase(Locale.US);
    }

    /**
     * After spaces are removed, the string must be of even length, at least 2, and all hex digits:
     * "a 1" passes as "A1", while "ABC" fails on its odd length.
     */
    private static boolean isHexString(String data) {
        String d = data.trim().replace(" ", "").toUpperCase(Locale.US);
        int len = d.length();

        // 길이가 2 이상의 짝수 크기
        if (len <= 1 || len % 2 != 0) {
            return false;
        }

        // 디지트 비교
        for (int i = 0; i < len; i++) {
            if (!HEX_DIGITS.contains(d.substring(i, i + 1))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Encodes the default-charset bytes of the text, so "AB" gives "41 42".
     */
    private static String stringToHex(String data) {
        StringBuilder sb = new StringBuilder();
        byte[] ba = data.getBytes();

        int len = ba.length;
        for (int i = 0; i < len; i++) {
            int b = ba[i] & 0xff;
            sb.append(HEX_CHARS[b >> 4]);
            sb.append(HEX_CHARS[b & 0xf]);
            sb.append(' ');
        }

        // sb -> String
        return sb.toString().trim();
    }

    private static String hexToString(String data) {
        // 공백문자 제거 & 대문자 변환
        String d = data.trim().replace(" ", "").toUpperCase(Locale.US);
        char[] hd = d.toCharArray();
        // Length is halved with truncation, so a trailing odd digit is dropped.
        byte[] byteArray = new byte[d.length() / 2];
        for (int i = 0; i < byteArray.length; i++) {
            byteArray[i] = (byte) (((HEX_DIGITS.indexOf(hd[2 * i]) << 4) | HEX_DIGITS.indexOf(hd[2 * i + 1])) & 0xFF);
        }
        return new String(byteArray);
    }

    /**
     * Parses each pair as a 0x-prefixed number, so "0A FF" gives {0x0A, (byte) 0xFF}.
     */
    private static byte[] hexToBytes(String data) {
        String d = data.trim().replace(" ", "").toUpperCase(Locale.US);
        int len = d.length() / 2;
        byte[] ba = new byte[len];

        for (int i = 0; i < len; i++) {
            ba[i] = (byte) (Integer.decode("0x" + d.substring(2 * i, 2 * i + 1) + d.substring(2 * i + 1, 2 * i + 2)) & 0xFF);
        }
        return ba;
    }

    private static String toUnicodeEscape(String value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            String hex = String.format(c > 0x80 ? "%04x" : "%02x", (int) c);
            if (c > 0x80){
                sb.append("\\u");
            }else{
                sb.append("\\u00");
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    private static String fromUnicodeEscape(String utf){
        int i = utf.length()/6;
        StringBuilder sb=new StringBuilder();
        for (int j = 0; j < i; j++) {
            String str = utf.substring(6*j, 6*(j+1));
            String hex = str.substring(2, 4);
            String hex1 = str.substring(4);
            int ch = Integer.valueOf(hex,16 ) << 8;
            ch |= Integer.valueOf(hex1, 16);
            String cs = new String(Character.toChars(ch));
            sb.append(cs);
        }
        return sb.toString();
    }
}
