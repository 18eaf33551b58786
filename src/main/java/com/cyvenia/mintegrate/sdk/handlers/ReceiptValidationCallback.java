/*
 * Receives the SEND_RECEIPT access check for GetReceiptHandler: on a 200 response it sets the
 * handler to LoadReceiptData and calls processState, which starts the receipt fetch. Errors are
 * posted to the caller with access-control-server origin and flags 0.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.ValidationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.AccessValidator;

class ReceiptValidationCallback implements AccessValidator.AccessValidationListener {
    final GetReceiptHandler handler;

    ReceiptValidationCallback(GetReceiptHandler paramGetReceiptHandler)
    {
      this.handler = paramGetReceiptHandler;
    }

    @Override
    public void onSuccess(ValidationResponse response)
    {
        if (Integer.valueOf(response.getResponseCode()).intValue() == 200) {
            // The state must change before processState, which picks its step from it; otherwise
            // the call would run the access check again.
            this.handler.state = GetReceiptHandler.ReceiptState.LoadReceiptData;
            this.handler.processState(null);
        }

    }

    @Override
    public void onError(ErrorHolder holder)
    {
        // Unlike the receipt data errors, these go through MintegrateError.postErrorMessage and
        // include the internal code.
        MintegrateError.postErrorMessage(this.handler.callback, this.handler.session, holder.getInternalError(), holder.getInternalErrorMessage(), holder.getExternalError(), 0, MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_ACCESS_CONTROL_SERVER);
    }

}
