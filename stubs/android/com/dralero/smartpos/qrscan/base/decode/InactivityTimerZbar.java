package com.dralero.smartpos.qrscan.base.decode;

import android.app.Activity;

import com.dralero.smartpos.aidl.qrscan.CameraBeanZbar;

/**
 * Plain stand-in for the smart-POS device scanner's inactivity timer (a device library that can't
 * be had): it starts nothing, so shutdown has nothing to stop.
 */
public class InactivityTimerZbar {

    public InactivityTimerZbar(Activity activity, CameraBeanZbar cameraBean) {
    }

    public void shutdown() {
    }
}
