package io.smooch.core.utils;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean areDifferent(String a, String b) {
        return !isEqual(a, b);
    }

    /**
     * True only for two equal non-null strings.
     */
    public static boolean matches(String a, String b) {
        return a != null && a.equals(b);
    }

    /**
     * Replaces every character other than letters, digits, '-' and '_' with '_'.
     */
    public static String toSafeString(String s) {
        return s.replaceAll("[^A-Za-z0-9_-]", "_");
    }
}
