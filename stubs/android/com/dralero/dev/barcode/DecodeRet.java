package com.dralero.dev.barcode;

/**
 * Stand-in for the smart-POS device library's decoded barcode: its data and format.
 */
public class DecodeRet {

    private final byte[] decodeData;
    private final int decodeFormat;

    public DecodeRet(byte[] decodeData, int decodeFormat) {
        this.decodeData = decodeData;
        this.decodeFormat = decodeFormat;
    }

    public byte[] getDecodeData() {
        return decodeData;
    }

    public int getDecodeFormat() {
        return decodeFormat;
    }
}
