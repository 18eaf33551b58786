/*
 * Runnable that asks the callback to prompt for card removal, and skips the call if the handler's
 * session or callback is null by the time it runs.
 */
package com.cyvenia.mintegrate.sdk.handlers;

class RemoveCardNotifier implements Runnable {

    final ChipAndPinSubmitHandler owner;

    RemoveCardNotifier(ChipAndPinSubmitHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        if (owner.session == null || owner.callback == null) {
            return;
        }

        owner.callback.onWaitForRemoveCard(owner.session, owner.paymentResponse);
    }
}
