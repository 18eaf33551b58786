/*
 * Delegates the online check to the application object.
 */
package com.nz.appos.utils;

import android.content.Context;

import com.nz.appos.root.MainApplication;

/**
 * Tells whether the device is online, as MainApplication.haveNetworkConnection does.
 */
public class ConnectionDetector {

    private final Context context;

    public ConnectionDetector(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        // The cast requires the application object to be a MainApplication, or it throws
        // ClassCastException.
        return ((MainApplication) context.getApplicationContext()).haveNetworkConnection();
    }
}
