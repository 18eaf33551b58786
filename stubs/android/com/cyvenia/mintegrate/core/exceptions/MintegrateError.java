// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.core.exceptions;

import com.cyvenia.mintegrate.core.ErrorCallback;
import com.cyvenia.mintegrate.core.Session;

/**
 * Builds the error the caller sees: its code is the external code, its message the given text, or
 * one naming the code where the SDK gives none (the app shows the message in a toast).
 */
public class MintegrateError {

    public static void postErrorMessage(ErrorCallback callback, Session session, int internalCode, String message,
                                        int externalCode, int state, DebugDetails.OriginStates origin) {
        if (callback == null) return;
        Error error = new Error();
        error.setCode(externalCode);
        error.setMessage(message != null ? message : "Card transaction error " + externalCode);
        callback.onError(session, error);
    }

    public static class Error {
        private int code;
        private String message;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    public static class DebugDetails {
        public enum OriginStates {
            MARK_ORIGIN_AS_ACCESS_CONTROL_SERVER, MARK_ORIGIN_AS_AUTH_SERVER, MARK_ORIGIN_AS_DEVICE_INFO,
            MARK_ORIGIN_AS_KEY_INJECTION, MARK_ORIGIN_AS_OTHER, MARK_ORIGIN_AS_PAYMENT_SERVER, MARK_ORIGIN_AS_TMS,
            MARK_ORIGIN_AS_UPDATE_TRAN_STATUS
        }
    }
}
