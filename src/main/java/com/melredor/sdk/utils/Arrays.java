/*
 * Linear membership test that is true only when some element equals item. A null array or a null
 * item gives false, and null elements never match.
 */
package com.melredor.sdk.utils;

public class Arrays {
    public static boolean contain(String[] items, String item) {
        if (items == null || item == null) {
            return false;
        }
        for (String s : items) {
            if (item.equals(s)) {
                return true;
            }
        }
        return false;
    }
}
