// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /** The type of the active network, e.g. "WIFI" or "MOBILE", upper-cased when asked; "NONE" without one. */
    public static String getNetworkType(boolean upperCase) {
        NetworkInfo info = activeNetwork(SdkSettings.getAppContext());
        String type = info == null ? "NONE" : info.getTypeName();
        return upperCase ? type.toUpperCase() : type;
    }
}
