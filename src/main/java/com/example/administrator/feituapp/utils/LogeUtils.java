/*
 * Logs error-level messages under one fixed tag through android.util.Log.
 */
package com.example.administrator.feituapp.utils;

import android.util.Log;

public class LogeUtils {
    private static final String TAG = "feituapp";

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
