/*
 * Receives the result of the access check that SubmitLoginHandler starts for the "LOGIN" action.
 * On HTTP 200 it moves the handler on to requesting an auth token. On an error it reports to the
 * login callback. Both paths first clear the handler's loginValidation field, because that request
 * has finished.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.ValidationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.ValidationRequest;

import java.net.HttpURLConnection;

class LoginAccessCallback implements ValidationRequest.ValidationListener {
    final SubmitLoginHandler handler;

    LoginAccessCallback(final SubmitLoginHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onValidated(final ValidationResponse response) {
        this.handler.loginValidation = null;
        // The code arrives as a string and is parsed here. Any code other than 200, for example
        // 403, goes to the default branch and nothing more happens.
        int responseCode = Integer.valueOf(response.getResponseCode());
        switch (responseCode) {
            case HttpURLConnection.HTTP_OK: {
                this.handler.validateCredentials();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onValidationError(final ErrorHolder errorHolder) {
        this.handler.loginValidation = null;
        // The debug state is sent as 0, not the handler's state ordinal, and the origin is marked
        // as the access control server.
        MintegrateError.postErrorMessage(this.handler.callback, this.handler.session,
                errorHolder.getInternalError(),
                errorHolder.getInternalErrorMessage(),
                errorHolder.getExternalError(),
                0, MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_ACCESS_CONTROL_SERVER);
    }
}
