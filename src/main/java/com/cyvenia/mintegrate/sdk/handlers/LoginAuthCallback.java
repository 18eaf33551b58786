/*
 * Handles the result of the PIN change that SubmitLoginHandler submits from its
 * WaitingForChangePIN state. A success stores the returned authentication response and lets
 * continueAfterAuth either finish the login or fetch settings. An error is posted to the login
 * callback with the handler's current state ordinal and the auth server as origin.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.AuthenticationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.ChangePinRequest;

class LoginAuthCallback implements ChangePinRequest.ChangePinListener {
    final SubmitLoginHandler handler;

    LoginAuthCallback(final SubmitLoginHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(final AuthenticationResponse authenticationResponse) {
        this.handler.pinValidation = null;
        // This must be set before continueAfterAuth, which reads the auth token from authResponse.
        this.handler.authResponse = authenticationResponse;
        this.handler.continueAfterAuth();
    }

    @Override
    public void onError(final ErrorHolder errorHolder) {
        this.handler.pinValidation = null;
        MintegrateError.postErrorMessage(this.handler.callback, this.handler.session,
                errorHolder.getInternalError(),
                errorHolder.getInternalErrorMessage(),
                errorHolder.getExternalError(),
                this.handler.state.ordinal(), MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_AUTH_SERVER);
    }
}
