package com.dralero.smartpos.util;

/**
 * Stand-in for the smart-POS SDK's hex helper (the SDK is not served): big-endian shorts and
 * upper-case hex text, as the aidl parcelables use them.
 */
public class HexUtil {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static short bytes2shortHigh(byte[] bytes) {
        return (short) (((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff));
    }

    public static byte[] shortToBytesHigh(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    /** Each byte as two upper-case hex digits, so the track separator '=' reads "3D". */
    public static String bcd2str(byte[] bytes) {
        StringBuilder text = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            text.append(DIGITS[(b >> 4) & 0xf]).append(DIGITS[b & 0xf]);
        }
        return text.toString();
    }

    public static byte[] hexStringToByte(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
