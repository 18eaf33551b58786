package com.dralero.smartpos.util;

import android.content.Context;

/**
 * Stand-in for the smart-POS SDK's compatibility helper, which tells the parcelables which
 * version of the device service they talk to. The device service can't be had; this one stands
 * for version 3.1.0, which takes the newest parcel layouts (the trailing maps and flags).
 */
public class CompactUtil {

    private static final CompactUtil INSTANCE = new CompactUtil();

    public static CompactUtil instance(Context context) {
        return INSTANCE;
    }

    public String getVerionName() {
        return "3.1.0";
    }

    public int choseTransData() {
        return 2;
    }

    public int chonsePinInfo() {
        return 2;
    }
}
