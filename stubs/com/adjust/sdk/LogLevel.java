/* Stand-in for Adjust's log levels (see Adjust): only the one the game sets. */
package com.adjust.sdk;

public enum LogLevel {
    ERROR
}
