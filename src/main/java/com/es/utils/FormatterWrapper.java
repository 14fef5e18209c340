package com.es.utils;

import java.util.Formatter;

/** Wraps a {@link Formatter} and lets you format new strings with it */
public class FormatterWrapper {
    /** String building needed by the formatter */
    private StringBuilder buf = new StringBuilder(256);

    /** Formatter used to format strings */
    private Formatter formatter = new Formatter(buf);

    /**
     * Package-private, so code outside this package gets wrappers only from a pool.
     */
    FormatterWrapper() { }

    /**
     * Apply String formatting
     * @param format The format string
     * @param args The arguments referenced by the format specifiers in the format
     * @return the formatted string
     */
    public String format(String format, Object... args) {
        String value;
        try {
            // The buffer is reused, so it is cleared first and the result holds only this call's
            // text. A wrapper must not be shared by threads at once.
            buf.setLength(0);
            formatter.format(format, args);
            value = buf.toString();
        } catch (Exception e) {
            LogUtils.e(e, "Failed to format " + format);
            // On a bad format or mismatched arguments, the raw format string is returned instead
            // of throwing.
            return format;
        }
        return value;
    }
}
