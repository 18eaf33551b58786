/*
 * Runnable that ends a chip and pin submission by handing the handler's session and current
 * payment response to onCompletion.
 */
package com.cyvenia.mintegrate.sdk.handlers;

class FinalCompletionNotifier implements Runnable {

    final ChipAndPinSubmitHandler owner;

    FinalCompletionNotifier(ChipAndPinSubmitHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        owner.callback.onCompletion(owner.session, owner.paymentResponse);
    }
}
