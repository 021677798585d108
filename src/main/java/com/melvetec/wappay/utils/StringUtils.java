package com.melvetec.wappay.utils;

public class StringUtils {

    /**
     * The text, or "" for null.
     */
    public static String toString(String text) {
        return text == null ? "" : text;
    }
}
