/*
 * Static helpers that treat a null collection or null text as empty instead of throwing.
 */
package com.selrirel.app.utils;

import java.util.Collection;

/**
 * Null-safe helpers for sizes and text.
 */
public final class LangUtil {
    private LangUtil() {
    }

    public static int sizeOf(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static int sizeOf(CharSequence text) {
        return text == null ? 0 : text.length();
    }

    public static String trimToEmpty(CharSequence text) {
        return text == null ? "" : text.toString().trim();
    }

    /**
     * Two nulls are equal, while null against any text is not. For example, both (null, "a") and
     * ("a", null) give false.
     */
    public static boolean equalsIgnoreCase(String one, String other) {
        return one == null ? other == null : one.equalsIgnoreCase(other);
    }
}
