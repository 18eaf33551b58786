/*
 * Handles the activation code check that SubmitLoginHandler sends while it waits for user
 * activation. On success it replaces the request's auth token with the returned one and moves the
 * handler to the change-PIN state. It then asks the caller for a new PIN, which the next advance
 * passes to validatePin. On error the state is left as it is, so the caller can advance again with
 * another code.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.AuthenticationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.ActivationService;

class LoginTokenCallback implements ActivationService.ActivationListener {
    final SubmitLoginHandler handler;

    LoginTokenCallback(final SubmitLoginHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(final AuthenticationResponse authenticationResponse) {
        this.handler.activationValidation = null;
        this.handler.state = SubmitLoginHandler.LoginState.SubmitLoginHandlerStateWaitingForChangePIN;
        this.handler.request.setAuthToken(authenticationResponse.getAuthToken());
        this.handler.callback.onWaitForChangePIN(this.handler.session);
    }

    @Override
    public void onError(final ErrorHolder errorHolder) {
        this.handler.activationValidation = null;
        MintegrateError.postErrorMessage(this.handler.callback, this.handler.session,
                errorHolder.getInternalError(),
                errorHolder.getInternalErrorMessage(),
                errorHolder.getExternalError(),
                this.handler.state.ordinal(), MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_AUTH_SERVER);
    }
}
