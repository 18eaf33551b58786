package com.dralero.smartpos.util;

import android.os.Parcel;

/**
 * Stand-in for the smart-POS SDK's card and parcel helpers (the SDK is not served).
 */
public class Utility {

    /** True while the parcel holds unread data, such as an optional trailing map. */
    public static boolean isMoreParam(Parcel parcel) {
        return parcel.dataAvail() > 0;
    }

    /** The card number of a magnetic track: its characters before the separator '='. */
    public static String getCardNo(byte[] track) {
        String text = new String(track);
        int separator = text.indexOf('=');
        return separator < 0 ? text : text.substring(0, separator);
    }

    /** The card number with all but its first six and last four digits masked. */
    public static String enctryCardNo(String cardNo) throws Exception {
        if (cardNo == null || cardNo.length() < 10) {
            throw new IllegalArgumentException("Card number too short to mask");
        }
        StringBuilder masked = new StringBuilder(cardNo.substring(0, 6));
        for (int i = 6; i < cardNo.length() - 4; i++) {
            masked.append('*');
        }
        return masked.append(cardNo.substring(cardNo.length() - 4)).toString();
    }
}
