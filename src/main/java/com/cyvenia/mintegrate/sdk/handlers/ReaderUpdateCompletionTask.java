/*
 * Reports the end of a reader update by completing ReaderUpdateHandler's callback with its
 * session, unless the callback was cleared before the task runs.
 */
package com.cyvenia.mintegrate.sdk.handlers;

class ReaderUpdateCompletionTask implements Runnable {
    final ReaderUpdateHandler handler;

    ReaderUpdateCompletionTask(ReaderUpdateHandler paramReaderUpdateHandler)
    {
      this.handler = paramReaderUpdateHandler;
    }

    @Override
    public void run()
    {

      if (this.handler.callback != null)
          this.handler.callback.onCompletion(this.handler.session);
    }

}
