/*
 * Null-tolerant string checks: empty, blank after trimming, and equality in which two nulls count
 * as equal.
 */
package com.bramelio.unionpay.plugin.utils;

public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isBlank(String value) {
        // trim strips every character at or below a space, so " \t" counts as blank.
        return value == null || value.trim().length() == 0;
    }

    public static boolean isEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
