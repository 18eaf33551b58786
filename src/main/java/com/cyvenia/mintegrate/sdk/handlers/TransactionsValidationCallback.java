/*
 * Access control listener for TransactionsHandler: a 200 response moves the handler to
 * WaitingForHistory and calls process again to fetch the history, while a failure posts an error
 * marked as coming from the access control server.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.ValidationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.AccessControlService;

class TransactionsValidationCallback implements AccessControlService.AccessControlListener {

    final TransactionsHandler owner;

    TransactionsValidationCallback(TransactionsHandler parent) {
        owner = parent;
    }

    @Override
    public void onValidated(ValidationResponse response) {
        // Integer.valueOf throws NumberFormatException for a non-numeric code; a numeric code
        // other than 200 leaves the handler in Initial and reports nothing.
        int code = Integer.valueOf(response.getResponseCode());
        if (code == 200) {
            owner.state = TransactionsHandler.TransactionsState.WaitingForHistory;
            owner.process(null);
        }
    }

    @Override
    public void onFailure(ErrorHolder error) {
        MintegrateError.postErrorMessage(owner.callback,
                owner.session,
                error.getInternalError(),
                error.getInternalErrorMessage(),
                error.getExternalError(),
                0, MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_ACCESS_CONTROL_SERVER);
    }
}
