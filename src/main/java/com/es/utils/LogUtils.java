/*
 * Every level method goes through log. It filters by level, formats only when arguments are given,
 * appends the stack trace of any throwable and writes a single Log.println entry.
 */
package com.es.utils;

import android.util.Log;

/**
 * Logs under BaseConfig.TAG; levels below BaseConfig.MIN_LOG_LEVEL are dropped. A message with
 * arguments is formatted through a pooled FormatterWrapper, so a bad format logs its raw text.
 */
public class LogUtils {
    /**
     * Shared by all threads; each format call takes its own wrapper from the pool and hands it
     * back.
     */
    private static final FormatterPool formatterPool = new FormatterPool();

    public static void i(String format, Object... args) {
        log(Log.INFO, null, format, args);
    }

    public static void w(String format, Object... args) {
        log(Log.WARN, null, format, args);
    }

    public static void w(Throwable t, String format, Object... args) {
        log(Log.WARN, t, format, args);
    }

    public static void e(String format, Object... args) {
        log(Log.ERROR, null, format, args);
    }

    public static void e(Throwable t, String format, Object... args) {
        log(Log.ERROR, t, format, args);
    }

    private static void log(int level, Throwable t, String format, Object... args) {
        // Compared against android.util.Log levels; for example, a minimum of WARN drops INFO.
        if (level < BaseConfig.MIN_LOG_LEVEL) {
            return;
        }
        String msg = format;
        // With no arguments the format is logged as is, so e("100% done") prints unchanged and
        // needs no escaping.
        if (args.length > 0) {
            FormatterWrapper formatter = formatterPool.acquire();
            msg = formatter.format(format, args);
            formatterPool.release(formatter);
        }
        if (t != null) {
            msg += '\n' + Log.getStackTraceString(t);
        }
        Log.println(level, BaseConfig.TAG, msg);
    }
}
