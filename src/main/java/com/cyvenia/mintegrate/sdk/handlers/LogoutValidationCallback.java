/*
 * Gates logout on the validation reply. Only response code 200 moves on to authentication; other
 * codes and failures end the flow silently.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.responses.ValidationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.ValidationRequest;

class LogoutValidationCallback implements ValidationRequest.ValidationListener {
	final LogoutHandler owner;

	LogoutValidationCallback(LogoutHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onValidated(ValidationResponse response) {
		// A non-numeric response code makes Integer.valueOf throw.
		if (Integer.valueOf(response.getResponseCode()) == 200) {
			owner.authenticate();
		}
	}

	@Override
	public void onFailure(ErrorHolder e) {

	}

}
