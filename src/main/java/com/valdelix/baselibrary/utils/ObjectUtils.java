package com.valdelix.baselibrary.utils;

import java.lang.reflect.Array;
import java.util.Collection;

public class ObjectUtils {

    /** Lower-case hex, two digits per byte, no separators: {0x0f, (byte) 0xfe} gives "0ffe". */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /** The reverse of bytesToHexString; either case is accepted. */
    public static byte[] hexStringToByte(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4) | Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return bytes;
    }

    /** True for null, an empty string, an empty array or an empty collection. */
    public static boolean isEmpty(Object o) {
        if (o == null) return true;
        if (o instanceof CharSequence) return ((CharSequence) o).length() == 0;
        if (o.getClass().isArray()) return Array.getLength(o) == 0;
        if (o instanceof Collection) return ((Collection<?>) o).isEmpty();
        return false;
    }
}
