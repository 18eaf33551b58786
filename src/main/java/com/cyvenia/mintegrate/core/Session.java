package com.cyvenia.mintegrate.core;

import com.cyvenia.mintegrate.core.handler.RequestHandler;

/**
 * One running card job as the caller holds it: next() starts or resumes it, nextWithParameter()
 * answers what it waits for (e.g. a VerifySignatureRequest), cancel() declines a pending decision
 * and close() ends it.
 */
public class Session {
    private RequestHandler handler;

    public void setHandler(RequestHandler handler) {
        this.handler = handler;
    }

    public void next() {
        nextWithParameter(null);
    }

    public void nextWithParameter(Object parameter) {
        if (handler != null) handler.advance(parameter);
    }

    public void cancel() {
        if (handler != null) handler.cancel();
    }

    public void close() {
        if (handler != null) handler.destroy();
        handler = null;
    }
}
