/*
 * Turns the result of the MUID authentication started by ForgotPinHandler into the caller's final
 * callback: success completes with the handler's session, and failure posts the holder's codes and
 * message with auth-server origin and flags 0.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.AuthenticationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.AuthenticationService;

class ForgotPinAuthCallback implements AuthenticationService.AuthenticationListener {
    final ForgotPinHandler handler;

    ForgotPinAuthCallback(ForgotPinHandler paramForgotPinHandler)
    {
      this.handler = paramForgotPinHandler;
    }

    @Override
    public void onSuccess(AuthenticationResponse paramAuthenticationResponse)
    {
      // The response body is not used; only completion is signalled.
      this.handler.callback.onCompletion(this.handler.session);
    }

    @Override
    public void onError(ErrorHolder holder)
    {
      MintegrateError.postErrorMessage(this.handler.callback, this.handler.session, holder.getInternalError(), holder.getInternalErrorMessage(), holder.getExternalError(), 0, MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_AUTH_SERVER);
    }

}
