package com.dralero.smartpos.aidl.qrscan;

/**
 * Stand-in for the smart-POS SDK's frame decoder type, which CTDecoder and TTDecoder implement.
 */
public interface ScanDecoder {

    DecodeResult decode(int outWidth, int outHeight, byte[] scanData);
}
