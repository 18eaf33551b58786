/*
 * Translates the online authorization result into an OnlineAuthListener call and resends the
 * request after EOF transport failures. handleResponse compares the response code as text,
 * treating 200, 65 and 409 as success; other codes are parsed to an int and mapped by a fixed
 * table to an SDK error code, which goes to ErrorFactory together with the raw code and the
 * server's error message.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.OnlineAuthResponse;
import com.cyvenia.mintegrate.sdk.utils.AppLogger;
import com.cyvenia.mintegrate.sdk.utils.ErrorFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class OnlineAuthCallback implements Callback {

    final OnlineAuthRequest.OnlineAuthListener listener;
    final OnlineAuthRequest request;

    public OnlineAuthCallback(OnlineAuthRequest request, OnlineAuthRequest.OnlineAuthListener listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void success(Object object, Response response) {
        handleResponse((OnlineAuthResponse) object, response);
    }

    public void handleResponse(OnlineAuthResponse object, Response response) {
        if (object != null) {
            // Success is decided by string comparison, so only the exact texts "200", "65" and
            // "409" match.
            if (object.getResponseCode() != null && (object.getResponseCode().equalsIgnoreCase(String.valueOf(200))
                    || object.getResponseCode().equalsIgnoreCase(String.valueOf(65))
                    || object.getResponseCode().equalsIgnoreCase(String.valueOf(409)))) {

                request.attempts = 0;
                listener.onSuccess(object);

            } else {

                int responseCode = 0;
                // Default used when the code is null or absent from the table, e.g. 1006 keeps
                // 10001.
                int badResponseCode = 10001;
                if (object.getResponseCode() != null) {
                    responseCode = Integer.valueOf(object.getResponseCode());

                    // Example: 1012 maps to 45007, 603 to 25010, and 150000 is kept as is because
                    // it is at least 99999.
                    if (responseCode == 1001)
                        badResponseCode = 10016;

                    else if (responseCode == 1002)
                        badResponseCode = 10012;

                    else if (responseCode == 1017)
                        badResponseCode = 45004;

                    else if (responseCode == 1018)
                        badResponseCode = 45005;

                    else if (responseCode == 1011 || responseCode == 1012 || responseCode == 1013)
                        badResponseCode = 45007;

                    else if (responseCode == 1010)
                        badResponseCode = 10008;

                    else if (responseCode == 1003)
                        badResponseCode = 10029;

                    else if (responseCode == 1004)
                        badResponseCode = 10009;

                    else if (responseCode == 1005)
                        badResponseCode = 10030;

                    else if (responseCode == 1008)
                        badResponseCode = 10020;

                    else if (responseCode == 1009)
                        badResponseCode = 10019;

                    else if (responseCode == 1007)
                        badResponseCode = 10001;

                    else if (responseCode == 1052)
                        badResponseCode = 10034;

                    else if (responseCode == 603)
                        badResponseCode = 25010;

                    else if (responseCode >= 99999)
                        badResponseCode = responseCode;

                }

                // With a null code the message stays empty, so ErrorFactory receives "", 0 and
                // 10001.
                String errorMessage="";
                if(object.getResponseCode() != null)
                    errorMessage = object.getErrorMessage();
                listener.onError(ErrorFactory.createError(errorMessage, responseCode, badResponseCode));

            }
        } else {
            // Reached when the body is null; raw code 0 and the default 10001 are reported.
            listener.onError(ErrorFactory.createError("", 0, 10001));
        }
    }

    @Override
    public void failure(RetrofitError error) {

        AppLogger.log(OnlineAuthRequest.logTag, error.toString());
        // attempts reaches 1, 2, 3 across sends, so an EOF failure is retried on the first two and
        // the third is reported, for at most three sends.
        if(error.toString().contains("java.io.EOFException") && request.attempts <= 2) {
            request.submit(listener);
        } else {
            request.attempts = 0;
            int code =  ErrorFactory.getErrorCode(error);
            // Uses the cause's message when present, else a fixed text; the code comes from
            // ErrorFactory.getErrorCode.
            String message = error.getCause() != null ? error.getCause().getMessage(): "PurchaseRefund Network Failure";
            listener.onError(ErrorFactory.createError(message, 0, code));
        }


    }
}
