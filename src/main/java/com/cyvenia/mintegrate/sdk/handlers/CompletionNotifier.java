/*
 * Runnable that, when run, passes the owning submit handler's session and payment response to its
 * callback's completion method.
 */
package com.cyvenia.mintegrate.sdk.handlers;

class CompletionNotifier implements Runnable {

    final ChipAndPinSubmitHandler owner;

    CompletionNotifier(ChipAndPinSubmitHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        owner.callback.onCompletion(owner.session, owner.paymentResponse);
    }
}
