/*
 * Runnable that asks the callback to wait for a signature, passing the handler's session and
 * current payment response.
 */
package com.cyvenia.mintegrate.sdk.handlers;

class SignatureWaitNotifier implements Runnable {

    final ChipAndPinSubmitHandler owner;

    SignatureWaitNotifier(ChipAndPinSubmitHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        owner.callback.onWaitForSignature(owner.session, owner.paymentResponse);
    }
}
