/*
 * Runs the fragment's blocking HTTP submission, and onViewCreated posts it to a background thread.
 */
package com.cyvenia.mintegrate.sdk.virtualterminal;

class SubmitRunnable implements Runnable {
    final VirtualTerminalFragment fragment;

    SubmitRunnable(VirtualTerminalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.submitRequest();
    }
}
