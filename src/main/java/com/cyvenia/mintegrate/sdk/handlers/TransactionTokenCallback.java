/*
 * Handles the transaction-token reply for a virtual payment. A 200 code moves the owner to
 * LOADING_PAGE and shows the payment page with the token. Errors are posted to the owner's
 * callback, tagged with the GET_TOKEN state ordinal and the payment-server origin.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.TransactionTokenResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.TransactionTokenService;

class TransactionTokenCallback implements TransactionTokenService.TransactionTokenListener {
	final VirtualPaymentHandler owner;

	TransactionTokenCallback(VirtualPaymentHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess(TransactionTokenResponse response) {
		if (response != null && response.getResponseCode() != null) {
			// Any other non-null code is ignored, with no state change and no error posted.
			if (response.getResponseCode().compareToIgnoreCase("200") == 0) {
				owner.setState(VirtualPaymentHandler.PaymentState.LOADING_PAGE);
				owner.showPaymentPage(response.getTransactionToken());
			}
		} else {
			// A null response or null code is posted with internal and external codes of 0.
			MintegrateError.postErrorMessage(owner.callback, owner.session, 0,
					"failed on getting transaction token", 0, VirtualPaymentHandler.PaymentState.GET_TOKEN.ordinal(),
					MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_PAYMENT_SERVER);
		}
	}

	@Override
	public void onError(ErrorHolder errorResponse) {
		// COMPLETED is set before the error is posted.
		owner.setState(VirtualPaymentHandler.PaymentState.COMPLETED);
		MintegrateError.postErrorMessage(owner.callback, owner.session, errorResponse.getInternalError(),
				errorResponse.getInternalErrorMessage(), errorResponse.getExternalError(),
				VirtualPaymentHandler.PaymentState.GET_TOKEN.ordinal(),
				MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_PAYMENT_SERVER);
	}

}
