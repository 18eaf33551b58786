/*
 * Delivers one reader-update progress event to ReaderUpdateHandler's callback when run through
 * TaskExecutor, skipping it if the callback has been cleared.
 */
package com.cyvenia.mintegrate.sdk.handlers;

class ProgressUpdateTask implements Runnable {
    final String message;
    final float progress;
    final ReaderUpdateHandler handler;


    ProgressUpdateTask(ReaderUpdateHandler paramReaderUpdateHandler, String message, float progress) {
        this.handler = paramReaderUpdateHandler;
        this.message = message;
        this.progress = progress;
    }

    @Override
    public void run() {

        if (handler.callback != null) {
            // The cast truncates toward zero, so a progress of 42.9 reaches the callback as 42.
            handler.callback.onUpdatingReader(message, (int)progress);
        }
    }
}
