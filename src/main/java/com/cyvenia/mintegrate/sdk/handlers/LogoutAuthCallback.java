/*
 * Ends the logout flow after its authentication request. Both outcomes only clear the handler's
 * validator, so later cancel() or close() calls find nothing pending; no result is reported.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.responses.AuthenticationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.AuthenticationRequest;

class LogoutAuthCallback implements AuthenticationRequest.AuthenticationListener {
	final LogoutHandler owner;

	LogoutAuthCallback(LogoutHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onAuthenticated(AuthenticationResponse response) {
		owner.validator = null;
	}

	@Override
	public void onFailure(ErrorHolder error) {
		owner.validator = null;
	}

}
