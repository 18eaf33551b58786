// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.core.base;

import com.cyvenia.mintegrate.core.exceptions.MintegrateException;

public interface RequestHandler {
    void processState(Object data);

    default void reset() {
    }

    default void release() {
    }

    default void pause() {
    }

    default void resume() {
    }

    default void validateInput(Object... data) throws MintegrateException {
    }
}
