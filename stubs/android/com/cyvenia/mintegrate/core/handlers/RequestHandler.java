// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.core.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateException;

/**
 * A job with its steps named advance or process; each implementer overrides the names it uses.
 */
public interface RequestHandler {
    default void advance(Object data) {
        process(data);
    }

    default void process(Object data) {
    }

    default void cancel() {
    }

    default void close() {
    }

    default void reset() {
    }

    default void destroy() {
    }

    default void release() {
    }

    default void pause() {
    }

    default void resume() {
    }

    default void onPause() {
    }

    default void onResume() {
    }

    default void validateArgs(Object... args) throws MintegrateException {
    }

    default void checkArguments(Object... args) throws MintegrateException {
    }

    default void validateArguments(Object... args) throws MintegrateException {
    }
}
