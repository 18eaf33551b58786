/*
 * Receives the outcome of a refund check on a chip-and-pin transaction and moves the owning
 * RefundSubmitHandler on. When refunds are found, the owner either enters state 3 and hands the
 * transaction details to the refund callback, or, with refunds disabled, enters state 4 and reruns
 * its state machine at once. When none are found, the owner is marked completed and an error built
 * from the holder is posted with payment-server origin.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.RefundCallback;
import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.GetTransactionDetailsResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.refund.RefundChecker;

class ChipAndPinResultHandler implements RefundChecker.RefundCallback2 {
    /**
     * Shared handler whose refund flag, callback, session and state this class reads and changes.
     */
    final RefundSubmitHandler owner;

    ChipAndPinResultHandler(RefundSubmitHandler paramRefundSubmitHandler)
    {
      this.owner = paramRefundSubmitHandler;
    }

    @Override
    public void onResult(GetTransactionDetailsResponse paramGetTransactionDetailsResponse, boolean hasRefunds, ErrorHolder holder) {
        if (hasRefunds) {

            // With refunds found and refundEnabled set, the owner waits in state 3 for the
            // merchant signature. The 60000 ms (60 s) timeout starts only after the callback
            // returns.
            if (this.owner.refundEnabled) {
                this.owner.setGlobalState(3);

                // With no refund callback, state 3 is set but no timeout is started.
                if (this.owner.refundCallback != null) {
                    try {
                        this.owner.refundCallback.onWaitForMerchantSignature(this.owner.session, paramGetTransactionDetailsResponse);
                        this.owner.startTimeout(60000);
                    } catch (ClassCastException ex) {
                        // A ClassCastException raised by the callback or the timeout start is
                        // replaced by one naming the RefundCallback interface; the new exception
                        // carries no cause.
                        throw new ClassCastException(RefundCallback.class.getName() + " must be implemented ");
                    }
                }
            } else {
                this.owner.setGlobalState(4);
                // Passing null runs the owner's state-4 step inside this call.
                this.owner.processState(null);
            }
        } else {
            this.owner.setState(ChipAndPinSubmitHandler.SubmitHandlerState.ChipAndPinSubmitHandlerStateCompleted);
            String message = holder.getInternalErrorMessage();

            int externalError = holder.getExternalError();
            // Internal error is passed as 0 and flags as 2; the message and external code come
            // from the holder.
            this.owner.postError(this.owner.refundCallback, this.owner.session, 0, message, externalError, 2,
                    MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_PAYMENT_SERVER);
        }
    }
}
