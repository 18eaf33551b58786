/*
 * Runnable that, when run, shows a "Cancelling Transaction..." progress message through the owning
 * submit handler's callback.
 */
package com.cyvenia.mintegrate.sdk.handlers;

class CancelProgressNotifier implements Runnable {

    final ChipAndPinSubmitHandler owner;

    CancelProgressNotifier(ChipAndPinSubmitHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        owner.callback.onProgress("Cancelling Transaction...");
    }
}
