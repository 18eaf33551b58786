/*
 * Runnable that stores decoded receipt bytes on the submit handler's payment response and asks the
 * callback to collect a signature.
 */
package com.cyvenia.mintegrate.sdk.handlers;

class ReceiptDataNotifier implements Runnable {

    final byte[] receiptBytes;
    final ReceiptCallback owner;

    ReceiptDataNotifier(ReceiptCallback owner, byte[] data) {
        this.owner = owner;
        this.receiptBytes = data;
    }

    @Override
    public void run() {

        // wait up to two minutes for the signature
        owner.owner.startTimeout(120000);
        // The receipt is set before onWaitForSignature, so the callback finds it in the payment
        // response it receives.
        owner.owner.paymentResponse.setReceiptData(receiptBytes);
        owner.owner.callback.onWaitForSignature(owner.owner.session, owner.owner.paymentResponse);
    }
}
