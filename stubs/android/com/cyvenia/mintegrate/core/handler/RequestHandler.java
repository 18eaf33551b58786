// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.core.handler;

import android.app.Activity;

import com.cyvenia.mintegrate.core.ErrorCallback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.TransactionCallback;
import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.core.requests.SubmitRequestBase;

/**
 * A job a Session drives. The handlers name its steps in two ways (advance/cancel/destroy and
 * processState/cancelPayment/closeSession); the first set falls through to the second.
 */
public interface RequestHandler {
    void processState(Object data);

    default void advance(Object data) {
        processState(data);
    }

    default void cancel() {
        cancelPayment();
    }

    default void destroy() {
        closeSession();
    }

    default void cancelPayment() {
    }

    default void closeSession() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onForeground() {
    }

    default void onBackground() {
    }

    default void validateParams(Object... params) throws MintegrateException {
        validateInput(params);
    }

    default void validateInput(Object... params) throws MintegrateException {
    }

    default void initialize(Activity activity, SubmitRequestBase request, TransactionCallback callback)
            throws MintegrateException {
        validateInput(activity, request, callback);
    }

    default void notifyError(ErrorCallback callback, Session session, int internalCode, String message,
                             int externalCode, int state, MintegrateError.DebugDetails.OriginStates origin) {
        MintegrateError.postErrorMessage(callback, session, internalCode, message, externalCode, state, origin);
    }
}
