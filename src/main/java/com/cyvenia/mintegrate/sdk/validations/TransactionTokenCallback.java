/*
 * Turns the reply to a transaction-token POST into one listener call. Success needs the response
 * code string to be exactly "200". Anything else, including a missing body or code, becomes an
 * error through ErrorFactory. An EOF failure re-sends the request through TransactionTokenService
 * while the shared retryCount is at most 2.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.TransactionTokenResponse;
import com.cyvenia.mintegrate.sdk.utils.ErrorFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class TransactionTokenCallback implements Callback {
    final TransactionTokenService service;
    final TransactionTokenService.TransactionTokenListener listener;

    TransactionTokenCallback(TransactionTokenService service, TransactionTokenService.TransactionTokenListener listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public void success(Object o, Response response) {
        handleResponse((TransactionTokenResponse) o, response);
    }

    public void handleResponse(TransactionTokenResponse transactionTokenResponse, Response response) {
        Integer eCode;
        Integer externalCode;

        // Clears the shared counter, which this service names retryCount, so the next requestToken
        // cycle starts at zero.
        service.retryCount = 0;

        // The code is compared as text, so "200" succeeds with no numeric parsing.
        if (transactionTokenResponse == null || transactionTokenResponse.getResponseCode() == null || !transactionTokenResponse.getResponseCode().equalsIgnoreCase(String.valueOf(200))) {
            String eMessage = "";
            // Defaults for a missing body or code: an empty message, 0 as the middle argument and
            // 10001 as the last.
            externalCode = 10001;
            eCode = 0;

            if (transactionTokenResponse != null && transactionTokenResponse.getResponseCode() != null) {
                eCode = Integer.valueOf(transactionTokenResponse.getResponseCode());

                // With a code present: "603" gives 25010, "100000" passes through as 100000, and
                // any other code, such as "500", keeps 10001. The parsed code is always passed as
                // the middle argument.
                if (eCode == 603) {
                    externalCode = 25010;
                } else if (eCode >= 99999) {
                    externalCode = eCode;
                }

                eMessage = transactionTokenResponse.getErrorMessage();
            }

            listener.onError(ErrorFactory.createError(eMessage, eCode, externalCode));
        }
        else {
            listener.onSuccess(transactionTokenResponse);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        String errorMessage;

        // requestToken raises retryCount before each send. EOF failures at counts 1 and 2 retry,
        // and the third is reported.
        if (error.toString().contains("java.io.EOFException") && service.retryCount <= 2) {
            service.requestToken(listener);
        } else {
            service.retryCount = 0;
            if (error.getCause() != null) {
                errorMessage = error.getCause().getMessage();
            } else {
                errorMessage = "Token Network Failure";
            }
            int externalCode = ErrorFactory.getErrorCode(error);
            listener.onError(ErrorFactory.createError(errorMessage, 0, externalCode));
        }
    }
}
