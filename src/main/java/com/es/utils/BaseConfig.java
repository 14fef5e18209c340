/*
 * Holds process-wide build, billing and logging settings as static fields; LANG and SOURCE start
 * null, and DEV_BUILD, IN_APP_BILLING and MIN_LOG_LEVEL stay writable at run time.
 */
package com.es.utils;

import android.util.Log;

public class BaseConfig {
    public static String  LANG                      ;
    public static String  SOURCE                    ;
    public static boolean DEV_BUILD                 = false;
    public static       boolean IN_APP_BILLING                 = true;
    public static final String  TAG                             = "elestorm";
    public static final boolean LOG_LINE_NUMBER                 = false;
    public static final int     MODEL                           = 6;
    public static final int     VERSION                         = 150;
    /**
     * Computed once at class initialization, so setting DEV_BUILD later leaves this level
     * unchanged.
     */
    public static       int     MIN_LOG_LEVEL                   = DEV_BUILD ? Log.DEBUG : Log.INFO;

}
