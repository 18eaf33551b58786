package com.cyvenia.mintegrate.sdk.utils;

// Continues the update flow after the reader connects, unless the update was cancelled.
class DeferredStateRunnable implements Runnable {
    final ReaderUpdateManager manager;

    DeferredStateRunnable(ReaderUpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // onUpdateStarted is still sent when a cancel skipped the state handling.
        if (!manager.cancelled.get()) {
            manager.handleState(null);
        }

        if (manager.listener != null) {
            manager.listener.onUpdateStarted();
        }
    }
}
