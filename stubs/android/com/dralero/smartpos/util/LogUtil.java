package com.dralero.smartpos.util;

import android.util.Log;

/**
 * Stand-in for the smart-POS SDK's log helper: writes the message to the debug log.
 */
public class LogUtil {

    public static void print(String message) {
        Log.d("LogUtil", message);
    }
}
