/*
 * Listener for a transaction status update sent for the chip and pin submit handler. Unless
 * suppressCallback was set, the outcome goes to the transaction service as true for a 200 response
 * and false otherwise. Any non-200 or error outcome also posts an error to the handler's callback.
 * With suppressCallback set, both results are ignored.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.UpdateTransactionStatusResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.UpdateTransactionStatusService;

class UpdateStatusCallback implements UpdateTransactionStatusService.UpdateTransactionStatusListener {

    final ChipAndPinSubmitHandler owner;
    /**
     * When true, neither the transaction service nor the callback hears about the update's result.
     */
    final boolean suppressCallback;

    UpdateStatusCallback(ChipAndPinSubmitHandler owner, boolean suppressCallback) {
        this.owner = owner;
        this.suppressCallback = suppressCallback;
    }

    @Override
    public void onSuccess(UpdateTransactionStatusResponse resp) {

        if (suppressCallback) {
            return;
        }

        // Case-insensitive string comparison with "200"; any other code becomes external error
        // 10001 with a fixed message and internal code 0.
        if (resp.getResponseCode().compareToIgnoreCase("200") == 0) {
            if (owner.transactionService != null) {
                owner.transactionService.updateTransactionStatus(true);
            }
        } else {
            if (owner.transactionService != null) {
                owner.transactionService.updateTransactionStatus(false);
            }
            // The error carries the handler's current state ordinal; this class does not change
            // the state.
            owner.notifyError(owner.callback,
                    owner.session,
                    0,
                    "Unable to process transaction, please try again.",
                    10001,
                    owner.state.ordinal(),
                    MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_PAYMENT_SERVER);
        }
    }

    @Override
    public void onError(ErrorHolder error) {

        if (suppressCallback) {
            return;
        }

        if (owner.transactionService != null) {
            owner.transactionService.updateTransactionStatus(false);
        }

        // Service errors keep their internal code and message but always report external error
        // 10013, with the update-transaction-status origin.
        owner.notifyError(owner.callback,
                owner.session,
                error.getInternalError(),
                error.getInternalErrorMessage(),
                10013,
                owner.state.ordinal(),
                MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_UPDATE_TRAN_STATUS);
    }
}
