/*
 * Runnable that, when run, delivers the owning handler's session and the final payment response to
 * the callback's onCompletion.
 */
package com.cyvenia.mintegrate.sdk.handlers;

class ResultCompletionNotifier implements Runnable {

    final ChipAndPinSubmitHandler owner;

    ResultCompletionNotifier(ChipAndPinSubmitHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        owner.callback.onCompletion(owner.session, owner.paymentResponse);
    }
}
