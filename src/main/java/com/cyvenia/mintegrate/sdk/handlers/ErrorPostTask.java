/*
 * Deferred error report for ReaderUpdateHandler. It captures the callback, session, error codes,
 * message, flags and origin at construction, and when run hands them to
 * MintegrateError.postErrorMessage.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.DefaultCallback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.exceptions.MintegrateError;

class ErrorPostTask implements Runnable {
    final ReaderUpdateHandler handler;
    final DefaultCallback callback;
    final Session session;
    final int internalError;
    final String message;
    final int externalError;
    final int flags;
    final MintegrateError.DebugDetails.OriginStates origin;

    ErrorPostTask(ReaderUpdateHandler paramReaderUpdateHandler, DefaultCallback paramDefaultCallback, Session session, int paramInt1, String message, int paramInt2, int paramInt3, MintegrateError.DebugDetails.OriginStates paramOriginStates) {
        this.handler = paramReaderUpdateHandler;
        this.callback = paramDefaultCallback;
        this.session = session;
        this.internalError = paramInt1;
        this.message = message;
        this.externalError = paramInt2;
        this.flags = paramInt3;
        this.origin = paramOriginStates;
    }

    @Override
    public void run() {

        // The guard reads the handler's current callback field, not the one captured here, so a
        // handler destroyed before the task runs gets no report.
        if (this.handler.callback != null)
            MintegrateError.postErrorMessage(this.callback, this.session, this.internalError, this.message, this.externalError, this.flags, this.origin);
    }
}
