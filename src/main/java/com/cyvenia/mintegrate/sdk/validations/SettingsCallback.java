/*
 * Delivers the user settings reply to a SettingsListener: mapped code 200 calls onFetched, codes
 * of 99999 or more are passed through, and anything else becomes 25010 for 603 or 25000 otherwise.
 * Failures mentioning EOFException refetch through the same request until attemptCount passes 2;
 * other failures report ErrorFactory's code. attemptCount is reset on each final outcome.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.SettingsResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.ErrorFactory;
import com.cyvenia.mintegrate.sdk.utils.ResponseCodeMapper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class SettingsCallback implements Callback {

    final SettingsRequest request;
    final SettingsRequest.SettingsListener listener;

    SettingsCallback(SettingsRequest request, SettingsRequest.SettingsListener listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void success(Object obj, Response response) {
        handleResponse((SettingsResponse) obj, response);
    }

    public void handleResponse(SettingsResponse response, Response retrofitResponse) {
        // Reset first so that a later fetch starts with a fresh retry budget.
        request.attemptCount=0;
        if (response == null) {
            if (listener != null) {
                listener.onFetchError(ErrorFactory.createError("Settings Empty Response", 0, 25000));
            }
            return;
        }
        int code = ResponseCodeMapper.mapResponseCode(response.getResponseCode());

        switch (code) {
            case 200: {
                if (listener != null) {
                    listener.onFetched(response);
                }
                return;
            }
            default: {
                if (code >= 99999) {
                    ErrorHolder error = ErrorFactory.createError(response.getErrorMessage(), 0, code);
                    if (listener != null) {
                        listener.onFetchError(error);
                    }
                } else {
                    int errorCode;
                    if(code == 603){
                        errorCode = 25010;
                    }else{
                        errorCode = 25000;
                    }

                    // The error level here is the mapped code itself, e.g. a mapped 603 is
                    // reported as level 603 with code 25010.
                    ErrorHolder error = ErrorFactory.createError(response.getErrorMessage(), code, errorCode);
                    if (listener != null) {
                        listener.onFetchError(error);
                    }
                }
                return;
            }
        }
    }

    @Override
    public void failure(RetrofitError error) {
        String eMessage = error.toString();
        // fetch increments before sending, so counts 1 and 2 refetch and count 3 is reported, for
        // at most two retries.
        if(eMessage.contains("java.io.EOFException") && (request.attemptCount<=2)){
            request.fetch(listener);
        }else{
            request.attemptCount=0;
            int errorCode = ErrorFactory.getErrorCode(error);
            String errorMessage = (error.getCause() !=null)? error.getCause().getMessage():"SendReceipt Network Failure";
            if(listener!=null) {
                listener.onFetchError(ErrorFactory.createError(errorMessage, 0, errorCode));
            }
        }
    }
}
