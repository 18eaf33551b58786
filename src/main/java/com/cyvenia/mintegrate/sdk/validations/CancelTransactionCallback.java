/*
 * Turns the cancel endpoint's result into a CancelTransactionListener call and drives the retry
 * loop of its CancelTransactionRequest. Answers from the server go through handleResponse, which
 * maps the parsed response code to an error code, while transport failures caused by an
 * EOFException are resent by calling request.submit again.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.OnlineAuthResponse;
import com.cyvenia.mintegrate.sdk.utils.AppLogger;
import com.cyvenia.mintegrate.sdk.utils.ErrorFactory;
import com.cyvenia.mintegrate.sdk.utils.ResponseCodeMapper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

 class CancelTransactionCallback implements Callback {

    final CancelTransactionRequest.CancelTransactionListener listener;
    final CancelTransactionRequest request;

    public CancelTransactionCallback(CancelTransactionRequest request, CancelTransactionRequest.CancelTransactionListener listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void success(Object object, Response response) {
        handleResponse((OnlineAuthResponse) object, response);
    }

    public void handleResponse(OnlineAuthResponse object, Response response) {

        // Any answer from the server ends the retry sequence, so the counter restarts for the next
        // submit.
        request.attempts = 0;

        if (object == null) {
            listener.onError(ErrorFactory.createError("Cancel Transaction Network failure", 0, 10011));
            return;
        }

        int badResponseCode = ResponseCodeMapper.parseCode(object.getResponseCode());

        if (object != null && badResponseCode == 200) {
            OnlineAuthResponse info = object;
            listener.onSuccess(info);
        } else if (badResponseCode >= 99999) {
            listener.onError(ErrorFactory.createError(object.getErrorMessage(), 0, badResponseCode));
        } else {
            // Example: a parsed code of 603 gives error code 25010 with 603 as the second
            // argument; 500 gives 10011.
            int errorCode = badResponseCode == 603 ? 25010 : 10011;
            listener.onError(ErrorFactory.createError(object.getErrorMessage(), badResponseCode, errorCode));
        }

    }

    @Override
    public void failure(RetrofitError error) {
        AppLogger.log(CancelTransactionRequest.logTag, error.toString());
        // submit increments attempts before sending, so the count reads 1, 2 and 3 on successive
        // failures; only 1 and 2 resend, giving at most three sends.
        if(error.toString().contains("java.io.EOFException") && request.attempts <= 2) {
            request.submit(listener);
        } else {
            request.attempts = 0;
            String message = error.getCause() != null? error.getCause().getMessage() : "Cancel Transaction Network failure";
            listener.onError(ErrorFactory.createError(message, 0, 10011));
        }


    }
}
