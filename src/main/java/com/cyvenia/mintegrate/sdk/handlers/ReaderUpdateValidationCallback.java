/*
 * Handles the CHECK_UPDATE access check for ReaderUpdateHandler: a 200 response while the handler
 * is still in state 1 moves it to state 2 and reruns its state machine, which hands work to the
 * update manager. Errors are posted through the handler with access-control-server origin and
 * flags 0.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.ValidationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.AccessValidator;

class ReaderUpdateValidationCallback implements AccessValidator.AccessValidationListener {
    final ReaderUpdateHandler handler;

    ReaderUpdateValidationCallback(ReaderUpdateHandler paramReaderUpdateHandler)
    {
      this.handler = paramReaderUpdateHandler;
    }

    @Override
    public void onSuccess(ValidationResponse response)
    {
        // If the state is no longer 1, a late response does nothing, so it cannot restart the
        // update after the handler has moved on.
        if ((Integer.valueOf(response.getResponseCode()).intValue() == 200) && (this.handler.state == 1))
        {
            this.handler.setState(2);
            this.handler.processState(null);
        }
    }

    @Override
    public void onError(ErrorHolder holder)
    {

        this.handler.postError(this.handler.callback, this.handler.session, holder.getInternalError(), holder.getInternalErrorMessage(), holder.getExternalError(), 0, MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_ACCESS_CONTROL_SERVER);
    }
}
