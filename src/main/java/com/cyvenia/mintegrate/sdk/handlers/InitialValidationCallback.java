/*
 * Handles the access-control check that starts a transaction-details request. On success it moves
 * the owning TransactionDetailsHandler to the fetch step and runs its state machine again. Errors
 * go to the owner's callback, with the access-control server as the origin.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.ValidationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.AccessControlValidation;

class InitialValidationCallback implements
        AccessControlValidation.Callback {
    final TransactionDetailsHandler owner;

    InitialValidationCallback(TransactionDetailsHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(ValidationResponse response) {
        // The response code is parsed as an integer. Any code other than 200 leaves the state
        // unchanged and calls nothing.
        if (Integer.valueOf(response.getResponseCode()) == 200) {
            owner.state = TransactionDetailsHandler.RequestState.WaitingForTransactionDetail;
            owner.processState(null);

        }
    }

    @Override
    public void onError(ErrorHolder errorHolder) {
        MintegrateError.postErrorMessage(owner.callback, owner.session, errorHolder.getInternalError(), errorHolder.getInternalErrorMessage(), errorHolder.getExternalError(), 0, MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_ACCESS_CONTROL_SERVER);

    }
}
