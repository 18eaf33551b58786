/*
 * Receives the access-control validation result for a submission. An error aborts the transaction
 * through the service, if one is set, and reports the error with origin state 0 and the access
 * control server as origin. A response code of 200 while the handler is in global state 1 picks
 * the next global state and re-enters processState; any other combination does nothing.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.requests.SubmitRefundRequest;
import com.cyvenia.mintegrate.core.requests.SubmitVoidRequest;
import com.cyvenia.mintegrate.core.responses.ValidationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;

class RefundVoidValidationListener implements com.cyvenia.mintegrate.sdk.validations.AccessControlValidator.Listener {
    final ChipAndPinSubmitHandler handler;

    RefundVoidValidationListener(ChipAndPinSubmitHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onValidationError(ErrorHolder errorHolder) {
        if(this.handler.transactionService != null) {
            this.handler.transactionService.abortTransactionOnError("Transaction-Error");
        }

        ChipAndPinSubmitHandler handler = this.handler;
        handler.notifyError(handler.callback, this.handler.session, errorHolder.getInternalError(), errorHolder.getInternalErrorMessage(), errorHolder.getExternalError(), 0, MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_ACCESS_CONTROL_SERVER);
    }

    @Override
    public void onValidationResponse(ValidationResponse validationResponse) {
        if(Integer.valueOf(validationResponse.getResponseCode()).intValue() == 200 && this.handler.globalState == 1) {
            // Refunds and voids continue in global state 2, all other requests in state 4.
            if(!(this.handler.request instanceof SubmitRefundRequest) && !(this.handler.request instanceof SubmitVoidRequest)) {
                this.handler.setGlobalState(4);
            }
            else {
                this.handler.setGlobalState(2);
            }

            // If the handler is a RefundSubmitHandler, state 2 makes this call start its
            // refundability check instead of the parent's processing.
            this.handler.processState(null);
        }
    }
}
