package com.velvolia.launcherpad.util;

public class StringUtils {

    /**
     * Drops every character that is not a letter, a digit or a space; with replace it becomes a
     * space instead.
     */
    public static String containsSpecialString(String str, boolean replace) {
        return str.replaceAll("[^\\p{L}\\p{N} ]", replace ? " " : "");
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Removes the slashes, forward and back.
     */
    public static String removeDiagonal(String str) {
        return str.replaceAll("[/\\\\]", "");
    }
}
