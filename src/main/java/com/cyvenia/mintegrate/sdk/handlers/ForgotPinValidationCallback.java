/*
 * Receives the FORGOT_PIN access check for ForgotPinHandler and clears the handler's in-flight
 * validation on either outcome. On a response code of 200 it starts MUID authentication; errors go
 * to the caller with access-control-server origin and flags 0.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.ValidationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.AccessValidator;

class ForgotPinValidationCallback implements AccessValidator.AccessValidationListener {
    final ForgotPinHandler handler;

    ForgotPinValidationCallback(ForgotPinHandler paramForgotPinHandler)
    {
      this.handler = paramForgotPinHandler;
    }

    @Override
    public void onSuccess(ValidationResponse response)
    {
      this.handler.validation = null;
      // Only a 200 code moves on to authentication.
      if (Integer.valueOf(response.getResponseCode()).intValue() == 200) {
          this.handler.authenticateMuid();
      }

    }

    @Override
    public void onError(ErrorHolder holder)
    {
        this.handler.validation = null;
        MintegrateError.postErrorMessage(this.handler.callback, this.handler.session, holder.getInternalError(), holder.getInternalErrorMessage(), holder.getExternalError(), 0, MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_ACCESS_CONTROL_SERVER);
    }

}
