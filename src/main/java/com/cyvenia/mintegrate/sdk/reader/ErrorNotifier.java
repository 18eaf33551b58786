/*
 * Runnable that passes one connection Error unchanged to onConnectionError on each listener of a
 * ReaderController, which submits it to TaskExecutor. It iterates over a snapshot, so listeners
 * added meanwhile are skipped.
 */
package com.cyvenia.mintegrate.sdk.reader;

import com.mintpayments.mintegrate.deviceconnections.error.Error;

import java.util.Iterator;

class ErrorNotifier implements Runnable {

    final ReaderController controller;
    final Error error;

    ErrorNotifier(ReaderController controller, Error error) {
        this.controller = controller;
        this.error = error;
    }

    @Override
    public void run() {
        Iterator<ReaderListener> iterator = controller.listeners.iterator();
        ReaderListener listener;

        while (iterator.hasNext()) {
            listener = iterator.next();
            listener.onConnectionError(error);
        }
    }
}
