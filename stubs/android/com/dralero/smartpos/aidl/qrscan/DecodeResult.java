package com.dralero.smartpos.aidl.qrscan;

/**
 * Stand-in for the smart-POS SDK's decode result: return code (positive on success), data and
 * format.
 */
public class DecodeResult {

    private int ret;
    private byte[] decodeData;
    private int decodeFormat;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public byte[] getDecodeData() {
        return decodeData;
    }

    public void setDecodeData(byte[] decodeData) {
        this.decodeData = decodeData;
    }

    public void setDecodeFormat(int decodeFormat) {
        this.decodeFormat = decodeFormat;
    }
}
