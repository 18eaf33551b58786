/*
 * Listener for the result of a cancel-transaction request made for the owning chip and pin submit
 * handler. Both outcomes first clear the handler's pending authRequest, so a result that arrives
 * after it was cleared, or after the callback was dropped, is ignored. A success with code 200
 * marks the payment response cancelled, reports the end of the cancel to the transaction service,
 * moves the handler to Completed and posts a completion notice. An error either reports a failed
 * cancel or aborts the transaction, depending on the state, and then posts an error.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.chipandpin.driver.response.MIURATransactionResponse;
import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.OnlineAuthResponse;
import com.cyvenia.mintegrate.core.responses.SubmitPaymentResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.AppLogger;
import com.cyvenia.mintegrate.sdk.utils.TaskExecutor;
import com.cyvenia.mintegrate.sdk.validations.CancelTransactionRequest;

class OnlineAuthCallback implements CancelTransactionRequest.CancelTransactionListener {

    final ChipAndPinSubmitHandler owner;

    OnlineAuthCallback(ChipAndPinSubmitHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(OnlineAuthResponse response) {

        // With no callback there is nobody to report to, so the result is dropped and authRequest
        // is left set.
        if (owner.callback == null) {
            return;
        }
        // authRequest serves as the in-flight marker; a null value means this result is stale or
        // was already handled.
        if (owner.authRequest == null) {
            return;
        }

        // Clearing the marker before any other work makes a second delivery of the same result
        // stop at the check above.
        owner.authRequest = null;

        // A null response ends here with the marker already cleared, so neither state nor payment
        // response changes.
        if (response == null) {
            return;
        }

        // The code is compared as a string with "200"; any other code leaves the handler in its
        // current state and reports nothing.
        if (response.getResponseCode().compareTo(String.valueOf(200)) == 0) {
            owner.paymentResponse.setTransactionStatus(SubmitPaymentResponse.Status.CANCELLED);
            owner.paymentResponse.setTransactionRequestID(response.getTransactionId());
            // Without a transaction service the payment is still marked cancelled, set to
            // Completed and reported to the callback.
            if (owner.transactionService != null) {
                String message = "Transaction Cancelled";
                // The stored reversal reason picks the message passed to onFinishCancelTransaction.
                if (owner.transactionData.getReversalReason() == MIURATransactionResponse.StatusCode.CHIP_DECLINED.getCode()) {
                    message = "Transaction Cancelled- By Card.";
                } else if (owner.transactionData.getReversalReason() == MIURATransactionResponse.StatusCode.CUSTOMER_SIGNATURE_TIMEOUT.getCode()) {
                    message = "Transaction Cancelled-Timeout-Waiting for-Signature";
                } else if (owner.transactionData.getReversalReason() == 43) {
                    message = "Transaction Cancelled-Unable to retrieve-Merchant Receipt";
                } else if (owner.transactionData.getReversalReason() == MIURATransactionResponse.StatusCode.MAC_VALIDATION_ERROR.getCode()) {
                    message = "Continue Transaction Error, Transaction needs to be reversed.";
                }
                // The first argument is true on this success path and false on the error path
                // below.
                owner.transactionService.onFinishCancelTransaction(true, message);
                owner.transactionService.closeTransaction();
            }
            // Completed is set before the notifier is posted, so by the time onCompletion runs the
            // handler is already finished.
            owner.setState(ChipAndPinSubmitHandler.SubmitHandlerState.ChipAndPinSubmitHandlerStateCompleted);
            TaskExecutor.post(new OnlineAuthCompletionNotifier(this));
        }
    }

    @Override
    public void onError(ErrorHolder error) {

        if (owner.callback == null) {
            return;
        }
        if (owner.authRequest == null) {
            return;
        }

        owner.authRequest = null;

        // While still waiting for online authorisation the failure is reported as a failed cancel;
        // in any other state the transaction is aborted instead.
        if (owner.state == ChipAndPinSubmitHandler.SubmitHandlerState.ChipAndPinSubmitHandlerStateWaitingForOnlineAuthorisation) {
            if (owner.transactionService != null) {
                owner.transactionService.onFinishCancelTransaction(false, null);
            }

        } else {
            AppLogger.error(owner.logTag, "onCancelTransactionError:" + error.getInternalErrorMessage());
            if (owner.transactionService != null) {
                owner.transactionService.abortTransactionOnError("Transaction-Error");
            }
        }

        // The ordinal is taken before setState, so the error carries the state the failure
        // happened in, for example the waiting-for-authorisation state rather than Completed.
        int previousState = owner.state.ordinal();
        owner.setState(ChipAndPinSubmitHandler.SubmitHandlerState.ChipAndPinSubmitHandlerStateCompleted);
        owner.notifyError(owner.callback,
                owner.session,
                error.getInternalError(),
                error.getInternalErrorMessage(),
                error.getExternalError(),
                previousState,
                MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_PAYMENT_SERVER);
    }
}
