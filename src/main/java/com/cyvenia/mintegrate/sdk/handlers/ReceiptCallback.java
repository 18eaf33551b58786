/*
 * Listener for a receipt request made for the chip and pin submit handler. A non-empty Base64
 * receipt is decoded and posted to ReceiptDataNotifier. An empty or null receipt, a decode failure
 * or an error response all fall through to the handler's onSignatureTimeout.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import android.util.Base64;

import com.cyvenia.mintegrate.core.responses.ReceiptResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.TaskExecutor;
import com.cyvenia.mintegrate.sdk.validations.PrintReceiptService;

class ReceiptCallback implements PrintReceiptService.PrintReceiptListener {

    final ChipAndPinSubmitHandler owner;

    ReceiptCallback(ChipAndPinSubmitHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(ReceiptResponse response) {
        if (response.getReceipt() != null && response.getReceipt().length() > 0) {
            try {
                // Android's Base64.decode throws IllegalArgumentException on bad input, and the
                // catch below sends that case to the timeout path.
                byte[] receiptData = Base64.decode(response.getReceipt(), Base64.DEFAULT);
                TaskExecutor.post(new ReceiptDataNotifier(this, receiptData));
            } catch (Exception e) {
                owner.onSignatureTimeout();
            }
        } else {
            owner.onSignatureTimeout();
        }
    }

    @Override
    public void onError(ErrorHolder error) {
        owner.onSignatureTimeout();
    }
}
