/*
 * Thin pass-throughs to android.util.Log at info and error level, with the tag given per call.
 */
package com.fenribex.util;

import android.util.Log;

public final class Logger {

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
