/*
 * Opens the camera when the surface is created, and releases it when the surface is destroyed or
 * the callback is removed. initialiseDetectorsAndSources only registers for surface events, so the
 * camera starts with the surface. Every preview frame is decoded in the callback. A code is passed
 * on only when it differs from the one read before, so a code held in front of the camera is
 * reported once.
 */
package com.nz.appos.posmode;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * Reads barcodes with the device camera shown in the given surface: preview frames are decoded with
 * ZXing, and each new code read goes to the listener.
 */
class AlternateBarcodeScanner implements SurfaceHolder.Callback, Camera.PreviewCallback {

    interface BarcodeListener {
        void onBarcodeReceived(String barcodeValue);
    }

    private final FragmentActivity activity;
    private final SurfaceView surfaceView;
    private final BarcodeListener listener;
    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;
    private String lastCode = "";

    AlternateBarcodeScanner(FragmentActivity activity, SurfaceView surfaceView, BarcodeListener listener) {
        this.activity = activity;
        this.surfaceView = surfaceView;
        this.listener = listener;
    }

    void initialiseDetectorsAndSources() {
        surfaceView.getHolder().addCallback(this);
    }

    void removeCallBack() {
        surfaceView.getHolder().removeCallback(this);
        release();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open takes the first back-facing camera; any failure while opening or
            // starting shows a message and frees whatever was opened.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "Camera is not available", Toast.LENGTH_SHORT).show();
            release();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        release();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        Camera.Size size = frameCamera.getParameters().getPreviewSize();
        try {
            // The luminance source reads the first width × height bytes of the frame as
            // brightness, as laid out in the camera's default NV21 preview format; the crop covers
            // the whole frame.
            String code = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
            // lastCode starts empty, so the first code is reported; the same code is reported
            // again only after a different one was read.
            if (!code.equals(lastCode)) {
                lastCode = code;
                listener.onBarcodeReceived(code);
            }
        } catch (NotFoundException e) {
            // no barcode in this frame
        } finally {
            // The reader is reset after every frame, whether a code was found or not.
            reader.reset();
        }
    }

    private void release() {
        if (camera != null) {
            // The preview callback is cleared first so no frame arrives at a released camera;
            // camera goes null so later calls do nothing.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
