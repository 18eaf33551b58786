package com.dralero.dev.barcode;

import android.content.Context;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.error.DeviceBaseException;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the smart-POS device's barcode engine, which no registry serves; it hands the
 * frame on to ZXing. decodeBarcode reads the width x height luminance plane at the start of the
 * frame (the Y plane of NV21) and answers ret = length of the decoded text with a DecodeRet (the
 * text's bytes and ZXing's format ordinal), or ret -1 and no object when it finds no code.
 */
public class BarCodeManager {

    private final MultiFormatReader reader = new MultiFormatReader();

    public static BarCodeManager getManager(Context context) throws DeviceBaseException {
        return new BarCodeManager();
    }

    public BinderRet decodeBarcode(int width, int height, byte[] frame) {
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false))));
            byte[] data = result.getText().getBytes(StandardCharsets.UTF_8);
            return new BinderRet(data.length, new DecodeRet(data, result.getBarcodeFormat().ordinal()));
        } catch (NotFoundException e) {
            return new BinderRet(-1, null);
        }
    }
}
