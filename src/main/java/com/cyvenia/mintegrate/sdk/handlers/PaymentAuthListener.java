/*
 * Handles the reply to the handler's pending duplicateCheck; each callback acts only while
 * duplicateCheck is set and clears it, so later replies are ignored. An error aborts the
 * transaction through the service, marks the handler Completed and reports the error with the
 * state it failed in. A "200" response approves the payment, tells the service and passes
 * paymentResponse to onCompletion; any other code reports a generic retry error.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.OnlineAuthResponse;
import com.cyvenia.mintegrate.core.responses.SubmitPaymentResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;

class PaymentAuthListener implements com.cyvenia.mintegrate.sdk.validations.PaymentAuthValidator.Listener {
    final ChipAndPinSubmitHandler handler;

    PaymentAuthListener(ChipAndPinSubmitHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onOnlineAuthError(ErrorHolder errorHolder) {
        // Without a callback the error is left unhandled and duplicateCheck stays set.
        if(this.handler.callback != null && this.handler.duplicateCheck != null) {
            this.handler.duplicateCheck = null;
            if(this.handler.transactionService != null) {
                this.handler.transactionService.abortTransactionOnError("Transaction-Error");
            }

            // The state is set to Completed before notifying, so the state the failure happened in
            // is saved first and reported.
            ChipAndPinSubmitHandler.SubmitHandlerState failedState = this.handler.state;
            this.handler.setState(ChipAndPinSubmitHandler.SubmitHandlerState.ChipAndPinSubmitHandlerStateCompleted);
            ChipAndPinSubmitHandler handler = this.handler;
            handler.notifyError(handler.callback, this.handler.session, errorHolder.getInternalError(), errorHolder.getInternalErrorMessage(), errorHolder.getExternalError(), failedState.ordinal(), MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_PAYMENT_SERVER);
        }
    }

    @Override
    public void onOnlineAuthResponse(OnlineAuthResponse onlineAuthResponse) {
        if(this.handler.duplicateCheck == null) {
            return;
        }

        this.handler.duplicateCheck = null;
        // When no callback is set the reply is consumed without any effect.
        if(this.handler.callback == null) {
            return;
        }

        // Compared ignoring case; on "200" the service is told first, then the state is set, so
        // onCompletion sees a Completed handler.
        if(onlineAuthResponse.getResponseCode().compareToIgnoreCase("200") == 0) {
            this.handler.paymentResponse.setTransactionStatus(SubmitPaymentResponse.Status.APPROVED);
            if(this.handler.transactionService != null) {
                this.handler.transactionService.onTransactionApproved();
            }

            this.handler.setState(ChipAndPinSubmitHandler.SubmitHandlerState.ChipAndPinSubmitHandlerStateCompleted);
            this.handler.callback.onCompletion(this.handler.session, this.handler.paymentResponse);
        }
        else {
            // Other codes, e.g. "500", report internal 0 and external 10001 with the current
            // state, which this branch leaves unchanged.
            ChipAndPinSubmitHandler handler = this.handler;
            handler.notifyError(handler.callback, this.handler.session, 0, "Unable to process transaction, please try again.", 10001, this.handler.state.ordinal(), MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_PAYMENT_SERVER);
        }
    }
}
