/*
 * Listener for a transaction token request made by the chip and pin submit handler, which keeps
 * updateStatusRequest set while the request is in flight. On a 200 response the new token is
 * stored in SdkSettings and online authorisation resumes at the step given by the handler's
 * abortStage. On an error the transaction is aborted and an error from the payment server is
 * posted.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.TransactionTokenResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.AppLogger;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;
import com.cyvenia.mintegrate.sdk.validations.TransactionTokenService;

class TransactionTokenCallback2 implements TransactionTokenService.TransactionTokenListener {

    final ChipAndPinSubmitHandler owner;

    TransactionTokenCallback2(ChipAndPinSubmitHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(TransactionTokenResponse response) {

        // A null marker means the result is stale or a duplicate; the marker is cleared before the
        // callback check, so a result for a handler without a callback is still consumed.
        if (owner.updateStatusRequest == null) {
            return;
        }

        owner.updateStatusRequest = null;

        if (owner.callback == null) {
            return;
        }


        // The comparison ignores case; a null or non-200 response returns quietly with the marker
        // already cleared, so nothing retries and no error is posted.
        if (response == null || response.getResponseCode() == null
                || response.getResponseCode().compareToIgnoreCase("200") != 0) {
            return;
        }

        SdkSettings.setAuthToken(response.getTransactionToken());
        AppLogger.debug(owner.logTag, "getTransactionToken : 200 : " + owner.abortStage);
        // abortStage 1 restarts through startOnlineAuth and 2 calls performOnlineAuthorization
        // directly; any other value stores the token and stops there.
        if (owner.abortStage == 1) {
            owner.startOnlineAuth();
        } else if (owner.abortStage == 2) {
            owner.performOnlineAuthorization();
        }
    }

    @Override
    public void onError(ErrorHolder error) {

        if (owner.updateStatusRequest == null) {
            return;
        }

        owner.updateStatusRequest = null;

        if (owner.callback == null) {
            return;
        }

        if (owner.transactionService != null) {
            owner.transactionService.abortTransactionOnError("Transaction-Error");
        }
        // Because setState runs first, the state ordinal passed with the error below is the one
        // for Completed.
        owner.setState(ChipAndPinSubmitHandler.SubmitHandlerState.ChipAndPinSubmitHandlerStateCompleted);
        owner.notifyError(owner.callback,
                owner.session,
                error.getInternalError(),
                error.getInternalErrorMessage(),
                error.getExternalError(),
                owner.state.ordinal(),
                MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_PAYMENT_SERVER);
    }
}
