/*
 * Runnable that calls onConnected on each listener of a ReaderController, which submits it to
 * TaskExecutor after a successful connection. It iterates over a snapshot of the listener list.
 */
package com.cyvenia.mintegrate.sdk.reader;

import java.util.Iterator;

class ConnectedNotifier implements Runnable {

    final ReaderController controller;

    ConnectedNotifier(ReaderController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        Iterator<ReaderListener> iterator = controller.listeners.iterator();
        ReaderListener listener;

        while (iterator.hasNext()) {
            listener = iterator.next();
            listener.onConnected();
        }
    }
}
