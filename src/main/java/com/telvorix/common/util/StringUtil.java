package com.telvorix.common.util;

public class StringUtil {

    /** True for a non-empty string of digits. */
    public static boolean isNumeric(String str) {
        return str != null && str.matches("[0-9]+");
    }
}
