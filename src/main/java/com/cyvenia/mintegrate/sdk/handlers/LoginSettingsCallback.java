/*
 * Receives the user settings that SubmitLoginHandler fetches after authentication when its region
 * requires them. A non-null response finishes the login through completeLogin, and a null response
 * does nothing. A fetch error puts the handler back in its login state and posts the error with
 * the fixed external code 70004.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.SettingsResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.SettingsRequest;

class LoginSettingsCallback implements SettingsRequest.SettingsListener {
    final SubmitLoginHandler handler;

    LoginSettingsCallback(final SubmitLoginHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onFetched(final SettingsResponse response) {
        if (response != null) {
            this.handler.completeLogin(response);
        }
    }

    @Override
    public void onFetchError(final ErrorHolder errorHolder) {
        this.handler.settingsValidation = null;
        this.handler.state = SubmitLoginHandler.LoginState.SubmitLoginHandlerStateLogin;
        MintegrateError.postErrorMessage(this.handler.callback, this.handler.session,
                errorHolder.getInternalError(),
                errorHolder.getInternalErrorMessage(),
                70004, this.handler.state.ordinal(),
                MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_AUTH_SERVER);
    }
}
