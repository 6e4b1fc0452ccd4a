/*
 * Writes info-level lines to logcat under the single tag "HN".
 */
package cn.calsaza.hnbusiness.function.util;

import android.util.Log;

public class Logger {

    private static final String TAG = "HN";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
