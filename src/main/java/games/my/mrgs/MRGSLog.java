/*
 * Writes log lines under one fixed tag through android.util.Log: vp at verbose level, error at
 * error level, optionally with a stack trace.
 */
package games.my.mrgs;

import android.util.Log;

public final class MRGSLog {

    private static final String TAG = "MRGS";

    public static void vp(String message) {
        Log.v(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
