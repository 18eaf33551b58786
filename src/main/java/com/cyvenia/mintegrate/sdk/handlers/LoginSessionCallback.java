/*
 * Handles the auth token request that SubmitLoginHandler sends with the user id and PIN. On
 * success it stores the response. It then pauses for the terms step when the account needs
 * activation, or else continues toward completion. On error it puts the handler back in its login
 * state, so the next advance restarts from the access check, and reports the error.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.AuthenticationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.AuthTokenService;

class LoginSessionCallback implements AuthTokenService.AuthTokenListener {
    final SubmitLoginHandler handler;

    LoginSessionCallback(final SubmitLoginHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(AuthenticationResponse authenticationResponse) {
        handler.credentialsValidation = null;
        handler.authResponse = authenticationResponse;
        if (handler.authResponse.isActivationRequired()) {
            handler.state = SubmitLoginHandler.LoginState.SubmitLoginHandlerStateWaitingForTerms;
            // The token is stored on the request because validateActivation and validatePin read
            // it from there, not from authResponse.
            handler.request.setAuthToken(authenticationResponse.getAuthToken());
            handler.callback.onWaitForTerms(handler.session);
        } else {
            handler.continueAfterAuth();
        }
    }

    @Override
    public void onError(final ErrorHolder errorHolder) {
        handler.credentialsValidation = null;
        handler.state = SubmitLoginHandler.LoginState.SubmitLoginHandlerStateLogin;
        MintegrateError.postErrorMessage(handler.callback, handler.session,
                errorHolder.getInternalError(), errorHolder.getInternalErrorMessage(),
                errorHolder.getExternalError(), handler.state.ordinal(),
                MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_AUTH_SERVER);
    }
}
