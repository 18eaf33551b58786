/*
 * When run, posts the fixed "Processing Please Wait" progress message to the handler's callback,
 * which must be non-null.
 */
package com.cyvenia.mintegrate.sdk.handlers;

class ProcessingProgressTask implements Runnable {
    final ChipAndPinSubmitHandler handler;

    ProcessingProgressTask(ChipAndPinSubmitHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        this.handler.callback.onProgress("Processing Please Wait");
    }
}
