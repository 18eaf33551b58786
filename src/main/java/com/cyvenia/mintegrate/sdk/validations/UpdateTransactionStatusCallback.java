/*
 * Turns the reply to a transaction-status POST into a listener call. A code of 200 goes to
 * onSuccess, and other codes map to a small set of error codes. Network failures always report
 * 10013, with the HTTP status when there is one. Nothing is retried. With a null listener both
 * paths return at once.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.UpdateTransactionStatusResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.ErrorFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class UpdateTransactionStatusCallback implements Callback {
    final UpdateTransactionStatusService service;
    final UpdateTransactionStatusService.UpdateTransactionStatusListener listener;

    UpdateTransactionStatusCallback(UpdateTransactionStatusService service, UpdateTransactionStatusService.UpdateTransactionStatusListener listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public void success(Object o, Response response) {
        handleResponse((UpdateTransactionStatusResponse) o, response);
    }

    public void handleResponse(UpdateTransactionStatusResponse response, Response retrofit) {
        // A null listener is allowed, and the reply is then dropped.
        if (listener == null)
            return;

        // A response without a body or code returns without calling the listener.
        if (response == null || response.getResponseCode() == null) {
            return;
        }
        else {
            // The code string is parsed as an integer before the comparisons below.
            Integer code = Integer.valueOf(response.getResponseCode());
            if (code == 200) {
                listener.onSuccess(response);
            }
            else {
                Integer externalCode;
                // 500 gives 10001, 603 gives 25010, and codes from 99999 up pass through
                // unchanged. Anything else, such as 404, gives 10013.
                if (code == 500) {
                    externalCode = 10001;
                }
                else if (code == 603) {
                    externalCode = 25010;
                }
                else if (code >= 99999) {
                    externalCode = code;
                }
                else {
                    externalCode = 10013;
                }

                listener.onError(ErrorFactory.createError(response.getErrorMessage(), 0, externalCode));
            }
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if (listener == null)
            return;

        ErrorHolder errorHolder = new ErrorHolder();
        // The HTTP status is recorded only when the server answered. A timeout, for example,
        // leaves the internal error unset, while a 503 reply records 503.
        if (error.getResponse() != null) {
            errorHolder.setInternalError(error.getResponse().getStatus());
        }
        errorHolder.setInternalErrorMessage(error.getMessage());
        errorHolder.setExternalError(10013);
        listener.onError(errorHolder);
    }
}
