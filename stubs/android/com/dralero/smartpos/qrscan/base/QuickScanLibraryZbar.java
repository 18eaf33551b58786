package com.dralero.smartpos.qrscan.base;

import android.app.Activity;
import android.view.SurfaceHolder;

import com.dralero.smartpos.aidl.qrscan.CameraBeanZbar;

/**
 * Plain stand-in for the smart-POS device's in-place camera scanner (a device library that can't
 * be had): it keeps the callback and does nothing else, so no code is ever scanned through it.
 */
public class QuickScanLibraryZbar {

    private QuickScanLibraryCallbackZbar callback;

    public static QuickScanLibraryZbar Init(Activity activity, CameraBeanZbar cameraBean) {
        return new QuickScanLibraryZbar();
    }

    public void setCallback(QuickScanLibraryCallbackZbar callback) {
        this.callback = callback;
    }

    public void startCameraPreview(SurfaceHolder holder, CameraBeanZbar cameraBean) {
    }

    public void startDecoding(Activity activity, CameraBeanZbar cameraBean) {
    }

    public void stopDecoding() {
    }

    public void stopCameraPreview() {
    }

    public void closeCamera() {
    }
}
