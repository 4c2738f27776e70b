/*
 * Thin wrappers over Android's Log.e for messages and throwables.
 */
package com.minonix.iportal.util;

import android.util.Log;

public class SeuLogUtil {

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(Throwable throwable) {
        // The throwable's text is the message, with its stack trace appended.
        Log.e("SeuLogUtil", String.valueOf(throwable), throwable);
    }
}
