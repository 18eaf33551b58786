/*
 * Tells ReaderUpdateHandler's caller that a reader update is required, passing the handler's
 * session, unless the callback was cleared before the task runs.
 */
package com.cyvenia.mintegrate.sdk.handlers;

class ReaderUpdateRequiredTask implements Runnable {
    final ReaderUpdateHandler handler;

    ReaderUpdateRequiredTask(ReaderUpdateHandler paramReaderUpdateHandler)
    {
      this.handler = paramReaderUpdateHandler;
    }

    @Override
    public void run()
    {
      if (this.handler.callback != null) {
          this.handler.callback.onReaderUpdateRequired(this.handler.session);
      }
    }
}
