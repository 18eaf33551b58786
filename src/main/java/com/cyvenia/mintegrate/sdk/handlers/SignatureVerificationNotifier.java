/*
 * Runnable that tells the submit handler's callback to wait for signature verification, passing
 * only the session and no payment response.
 */
package com.cyvenia.mintegrate.sdk.handlers;

class SignatureVerificationNotifier implements Runnable {

    final ChipAndPinSubmitHandler owner;

    SignatureVerificationNotifier(ChipAndPinSubmitHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        owner.callback.onWaitForSignatureVerification(owner.session);
    }
}
