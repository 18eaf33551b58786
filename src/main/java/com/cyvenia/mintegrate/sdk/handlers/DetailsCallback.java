/*
 * Receives the outcome of a transaction-details lookup for its owning TransactionDetailsHandler. A
 * response is stored on the owner and the owner's state machine runs again. An error is posted to
 * the owner's callback and session, with the origin marked as other.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.GetTransactionDetailsResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.TransactionDetailsValidation;

class DetailsCallback implements TransactionDetailsValidation.Callback {
    final TransactionDetailsHandler owner;

    DetailsCallback(TransactionDetailsHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(GetTransactionDetailsResponse getTransactionDetailsResponse) {
        owner.response = getTransactionDetailsResponse;
        // The owner is already in the Completed state at this point, so this call delivers the
        // stored response.
        owner.processState(null);

    }

    @Override
    public void onError(ErrorHolder errorHolder) {
        MintegrateError.postErrorMessage(owner.callback, owner.session, errorHolder.getInternalError(), errorHolder.getInternalErrorMessage(), errorHolder.getExternalError(), 0, MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_OTHER);

    }
}
