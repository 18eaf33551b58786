/*
 * Runnable posted after a successful cancel; it reaches the submit handler through the cancel
 * listener and hands its session and payment response to onCompletion.
 */
package com.cyvenia.mintegrate.sdk.handlers;

class OnlineAuthCompletionNotifier implements Runnable {

    final OnlineAuthCallback owner;

    OnlineAuthCompletionNotifier(OnlineAuthCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.callback.onCompletion(owner.owner.session, owner.owner.paymentResponse);
    }
}
