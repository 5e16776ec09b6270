/*
 * Wraps android.util.Log, passing tag and message through String.valueOf so that null reaches Log
 * as "null".
 */
package common.lib.util;

import android.util.Log;

public class Logger {

    public static void debug(Object tag, String message) {
        Log.d(String.valueOf(tag), String.valueOf(message));
    }

    public static void error(Object tag, String message) {
        Log.e(String.valueOf(tag), String.valueOf(message));
    }
}
