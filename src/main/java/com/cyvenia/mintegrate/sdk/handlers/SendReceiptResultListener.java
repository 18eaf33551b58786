/*
 * Handles the reply to the receipt send request. When cancel has cleared the handler's callback,
 * the reply is dropped. HTTP 200 marks the handler Completed and advances it, so it calls
 * onCompletion. HTTP 500 is posted as an error with the server's message and external code 50001.
 * Other codes produce no callback, and errors from onSendError are posted with the "other" origin.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.SendReceiptResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.SendReceiptRequest2;

import java.net.HttpURLConnection;

class SendReceiptResultListener implements SendReceiptRequest2.SendReceiptListener {
    final SendReceiptHandler handler;

    SendReceiptResultListener(final SendReceiptHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSent(final SendReceiptResponse response) {
        if (this.handler.callback == null) {
            return;
        }

        // Integer.valueOf throws NumberFormatException if the code is not a decimal string.
        int responseCode = Integer.valueOf(response.getResponseCode());
        switch (responseCode) {
            case HttpURLConnection.HTTP_OK: {
                this.handler.state = SendReceiptHandler.SendReceiptState.Completed;
                this.handler.advance(null);
                break;
            }
            case HttpURLConnection.HTTP_INTERNAL_ERROR: {
                MintegrateError.postErrorMessage(this.handler.callback, this.handler.session, responseCode,
                       response.getErrorMessage(), 50001, 0,
                        MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_OTHER);
            }
        }
    }

    @Override
    public void onSendError(final ErrorHolder errorHolder) {
        MintegrateError.postErrorMessage(this.handler.callback, this.handler.session,
                errorHolder.getInternalError(),
                errorHolder.getInternalErrorMessage(),
                errorHolder.getExternalError(),
                0, MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_OTHER);
    }
}
