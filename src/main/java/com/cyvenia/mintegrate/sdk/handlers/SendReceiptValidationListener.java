/*
 * Handles the access check for the "SEND_RECEIPT" action. A 200 moves the handler to
 * WaitingForSendingReceipt and advances it, which sends the receipt. Any other code stops the flow
 * with no callback. A validation error is posted with state 0 and the access control server as
 * origin.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.ValidationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.ValidationRequest;

import java.net.HttpURLConnection;

class SendReceiptValidationListener implements ValidationRequest.ValidationListener {
    final SendReceiptHandler handler;

    SendReceiptValidationListener(final SendReceiptHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onValidated(final ValidationResponse response) {
        // For example, "200" parses to 200 and matches HTTP_OK, while "401" goes to the default
        // branch.
        final int responseCode = Integer.valueOf(response.getResponseCode());
        switch (responseCode) {
            case HttpURLConnection.HTTP_OK: {
                this.handler.state = SendReceiptHandler.SendReceiptState.WaitingForSendingReceipt;
                this.handler.advance(null);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onValidationError(final ErrorHolder errorHolder) {
        MintegrateError.postErrorMessage(this.handler.callback, this.handler.session,
                errorHolder.getInternalError(),
                errorHolder.getInternalErrorMessage(),
                errorHolder.getExternalError(),
                0, MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_ACCESS_CONTROL_SERVER);
    }
}
