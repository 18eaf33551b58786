/*
 * Carries the access-control validation result back to a virtual payment. A 200 reply that arrives
 * while the owner is in PROCESS_MAC stores the CNP URL and moves on to fetching a token, and a
 * failure is posted to the owner's callback.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.ValidationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.ValidationRequest;

class AccessControlCallback implements ValidationRequest.ValidationListener {
	final VirtualPaymentHandler owner;

	AccessControlCallback(VirtualPaymentHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onValidated(ValidationResponse response) {
		// Replies that arrive after the owner has left PROCESS_MAC are ignored. The advance(null)
		// call then runs the GET_TOKEN step.
		if (Integer.valueOf(response.getResponseCode()) == 200 && owner.state == VirtualPaymentHandler.PaymentState.PROCESS_MAC) {
			owner.baseUrl = response.getCnpUrl();
			owner.setState(VirtualPaymentHandler.PaymentState.GET_TOKEN);
			owner.advance(null);
		}
	}

	@Override
	public void onFailure(ErrorHolder errorResponse) {
		MintegrateError.postErrorMessage(owner.callback, owner.session, errorResponse.getInternalError(),
				errorResponse.getInternalErrorMessage(), errorResponse.getExternalError(), 0,
				MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_ACCESS_CONTROL_SERVER);
	}

}
