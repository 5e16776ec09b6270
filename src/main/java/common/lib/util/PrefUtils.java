/*
 * Reads and writes string settings in the private "app_prefs" file, fetched again from the given
 * context on each call.
 */
package common.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one preferences file.
 */
public class PrefUtils {

    private static final String FILE = "app_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background, but reads later in the same process see the new
        // value at once.
        prefs(context).edit().putString(key, value).apply();
    }
}
