package com.obromex.ubi.utils;

/** Text checks. */
public class StringHelper {

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
