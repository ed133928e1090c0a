/*
 * Reads and writes booleans in one private SharedPreferences file. saveBoolean uses apply, so the
 * value in memory changes at once and the disk write happens in the background.
 */
package wink.photo.frames.editor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Boolean preferences of the app.
 */
public class PrefsHelper {
    private static final String PREFS_NAME = "wink_frames_prefs";

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
