/*
 * Turns the purchase or refund result into a PurchaseRefundListener call and resends the request
 * after EOF transport failures. handleResponse treats the exact text "200" as success; other codes
 * are parsed to an int and matched as strings against a short table of SDK error codes, with 10013
 * as the default when nothing matches or the body is null.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.OnlineAuthResponse;
import com.cyvenia.mintegrate.sdk.utils.AppLogger;
import com.cyvenia.mintegrate.sdk.utils.ErrorFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

 class PurchaseRefundCallback implements Callback {

    final PurchaseRefundRequest.PurchaseRefundListener listener;
    final PurchaseRefundRequest request;

    public PurchaseRefundCallback(PurchaseRefundRequest request, PurchaseRefundRequest.PurchaseRefundListener listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void success(Object object, Response response) {
        handleResponse((OnlineAuthResponse) object, response);
    }

    @Override
    public void failure(RetrofitError error) {
        AppLogger.log(PurchaseRefundRequest.logTag, error.toString());
        // Because submit increments attempts before sending, EOF failures are retried while the
        // count is 1 or 2, so at most three sends happen.
        if (error.toString().contains("java.io.EOFException") && request.attempts <= 2) {
            request.submit(listener);

        } else {
            request.attempts = 0;
            int code = ErrorFactory.getErrorCode(error);
            // The cause's message is preferred; the code comes from ErrorFactory.getErrorCode.
            String message = error.getCause() != null ? error.getCause().getMessage() : "PurchaseRefund Network Failure";
            listener.onError(ErrorFactory.createError(message, 0, code));
        }

    }

    public void handleResponse(OnlineAuthResponse object, Response response) {
        if (object != null) {
            if (object.getResponseCode() != null && object.getResponseCode().equalsIgnoreCase(String.valueOf(200))) {
                request.attempts = 0;
                listener.onSuccess(object);
            } else {

                int responseCode = 0;
                // Default for unmatched or null codes, e.g. "1001" gives 10013 here while
                // OnlineAuthCallback maps it to 10016.
                int badResponseCode = 10013;
                if (object.getResponseCode() != null) {
                    // Parsed before the table so the raw value goes to ErrorFactory as its second
                    // argument.
                    responseCode = Integer.valueOf(object.getResponseCode());

                    // Example: "603" gives 25010 and "1007" gives 10001; codes of 99999 or more
                    // are not passed through as they are in OnlineAuthCallback.
                    if (object.getResponseCode().equals("1010"))
                        badResponseCode = 10008;

                    else if (object.getResponseCode().equals("1003"))
                        badResponseCode = 10029;

                    else if (object.getResponseCode().equals("1004"))
                        badResponseCode = 10009;

                    else if (object.getResponseCode().equals("1008"))
                        badResponseCode = 10020;

                    else if (object.getResponseCode().equals("1009"))
                        badResponseCode = 10019;

                    else if (object.getResponseCode().equals("1007"))
                        badResponseCode = 10001;

                    else if (object.getResponseCode().equals("603"))
                        badResponseCode = 25010;

                }

                String errorMessage = "";
                if (object.getResponseCode() != null)
                    errorMessage = object.getErrorMessage();
                listener.onError(ErrorFactory.createError(errorMessage, responseCode, badResponseCode));
            }
        } else {
            listener.onError(ErrorFactory.createError("", 0, 10013));
        }
    }

}
