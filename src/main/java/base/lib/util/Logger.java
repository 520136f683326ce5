package base.lib.util;

import android.util.Log;

/**
 * Log lines under a tag: a String tag as it is, any other object by its class name.
 */
public class Logger {

    public static void log(Object tag, String msg) {
        Log.v(tagOf(tag), String.valueOf(msg));
    }

    public static void debug(Object tag, String msg) {
        Log.d(tagOf(tag), String.valueOf(msg));
    }

    public static void info(Object tag, String msg) {
        Log.i(tagOf(tag), String.valueOf(msg));
    }

    public static void error(Object tag, String msg) {
        Log.e(tagOf(tag), String.valueOf(msg));
    }

    private static String tagOf(Object tag) {
        return tag instanceof String ? (String) tag : tag.getClass().getSimpleName();
    }
}
