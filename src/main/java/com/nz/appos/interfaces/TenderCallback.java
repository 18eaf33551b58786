package com.nz.appos.interfaces;

import android.content.Intent;

/**
 * Tender process callback to update payment detail for receipt
 */

public interface TenderCallback {
    // method to show alert dialog asking for card tender
    void showDialog(String amount ,String rupay ,String master, Intent data);
    // method to update UI after card payment cancelled/completed
    void triggerPaymentMethod(Intent i);
}
