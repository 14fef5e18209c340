package com.es.utils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LangUtils {
    /** Pool of released string builders, each held once */
    private static final List<StringBuilder> builderPool = new ArrayList<StringBuilder>();

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Returns defValue for null or text that is not a whole number.
     */
    public static int intValue(String s, int defValue) {
        try {
            // Surrounding spaces are allowed: " 42 " gives 42, while "4.2" gives defValue.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static synchronized StringBuilder acquireStringBuilder(int capacity) {
        if (builderPool.isEmpty()) {
            return new StringBuilder(capacity);
        }
        // The oldest released builder is reused first, and its text is cleared before it is handed
        // out.
        StringBuilder b = builderPool.remove(0);
        b.setLength(0);
        b.ensureCapacity(capacity);
        return b;
    }

    /**
     * Returns the builder's text and puts it back in the pool.
     */
    public static String releaseStringBuilder(StringBuilder b) {
        // Read before release, because once the builder is back another thread may take and clear
        // it.
        String s = b.toString();
        releaseOnly(b);
        return s;
    }

    /**
     * Puts the builder back without reading it; like FormatterPool, a second release of the same
     * builder is ignored, so it cannot be handed out twice.
     */
    public static synchronized void releaseOnly(StringBuilder b) {
        // StringBuilder does not override equals, so contains compares identity.
        if (!builderPool.contains(b)) {
            builderPool.add(b);
        }
    }

    /**
     * Returns an empty object for null or text that is not a JSON object.
     */
    public static JSONObject parseJsonObject(String s) {
        try {
            return new JSONObject(s);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
