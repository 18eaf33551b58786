/*
 * When run, passes the reader name and update progress to the handler's callback, doing nothing if
 * no callback is set.
 */
package com.cyvenia.mintegrate.sdk.handlers;

class ReaderUpdateTask implements Runnable {
    final ChipAndPinSubmitHandler handler;
    final String readerName;
    final float progress;

    ReaderUpdateTask(ChipAndPinSubmitHandler handler, String name, float progress) {
        this.handler = handler;
        this.readerName = name;
        this.progress = progress;
    }

    @Override
    public void run() {
        if(this.handler.callback != null) {
            // The cast truncates toward zero, so 42.9 is reported as 42.
            this.handler.callback.onUpdatingReader(this.readerName, ((int)this.progress));
        }
    }
}
