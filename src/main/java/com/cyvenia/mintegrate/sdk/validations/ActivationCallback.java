/*
 * Turns the reply to an activation POST into one call on the listener. A parsed response code of
 * 200 goes to onSuccess. Any other code, an empty body or a network failure becomes an ErrorHolder
 * built by ErrorFactory. The callback shares requestCount with its ActivationService, which lets
 * it re-send the request after an EOF failure.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.AuthenticationResponse;
import com.cyvenia.mintegrate.sdk.utils.ErrorFactory;
import com.cyvenia.mintegrate.sdk.utils.ResponseCodeMapper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class ActivationCallback implements Callback {
    final ActivationService service;
    final ActivationService.ActivationListener listener;

    ActivationCallback(ActivationService service, ActivationService.ActivationListener listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public void success(Object o, Response response) {
        handleResponse((AuthenticationResponse) o, response);
    }

    public void handleResponse(AuthenticationResponse authenticationResponse, Response response) {
        // Any answer ends the retry cycle, so the counter is cleared here.
        service.requestCount = 0;

        if (authenticationResponse == null) {
            listener.onError(ErrorFactory.createError("Empty activation response", 0, 25007));
            return;
        }

        int responseCode = ResponseCodeMapper.parseCode(authenticationResponse.getResponseCode());

        if (responseCode == 200) {
            listener.onSuccess(authenticationResponse);
        }
        else {
            // Codes of 99999 and above pass through unchanged as the error code. Any other non-200
            // code, such as 404, becomes 25007.
            if (responseCode >= 99999) {
                listener.onError(ErrorFactory.createError(authenticationResponse.getErrorMessage(), 0, responseCode));
            }
            else {
                listener.onError(ErrorFactory.createError(authenticationResponse.getErrorMessage(), 0, 25007));
            }
        }
    }

    @Override
    public void failure(RetrofitError error) {
        String errorMessage;

        // activate raises requestCount before each send. The first EOF sees 1 and the second sees
        // 2, and both retry. The third sees 3 and is reported, so there are at most three
        // requests.
        if (error.toString().contains("java.io.EOFException") && service.requestCount <= 2) {
            service.activate(listener);
        } else {
            service.requestCount = 0;
            int externalCode = ErrorFactory.getErrorCode(error);
            if (error.getCause() != null) {
                errorMessage = error.getCause().getMessage();
            } else {
                errorMessage = "Network failure";
            }
            listener.onError(ErrorFactory.createError(errorMessage, 0, externalCode));
        }
    }
}
