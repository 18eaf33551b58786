/*
 * Turns the reply to an auth-token POST into a single listener call. Codes 200 and 300 both
 * succeed, with an activation flag set from which one arrived. Other server codes are mapped to
 * SDK error codes through a fixed table. An EOF failure re-sends the request through
 * AuthTokenService while the shared requestCount is at most 2.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.AuthenticationResponse;
import com.cyvenia.mintegrate.sdk.utils.ErrorFactory;
import com.cyvenia.mintegrate.sdk.utils.ResponseCodeMapper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class AuthTokenCallback implements Callback {
    final AuthTokenService service;
    final AuthTokenService.AuthTokenListener listener;

    AuthTokenCallback(AuthTokenService service, AuthTokenService.AuthTokenListener listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public void success(Object o, Response response) {
        handleResponse((AuthenticationResponse) o, response);
    }

    public void handleResponse(AuthenticationResponse authenticationResponse, Response response) {
        int responseCode;
        // Clears the shared attempt counter so the next requestAuthToken cycle starts fresh.
        service.requestCount = 0;

        if (authenticationResponse == null) {
            listener.onError(ErrorFactory.createError("Empty authentication response", 0, 25000));
            return;
        }

        responseCode = ResponseCodeMapper.parseCode(authenticationResponse.getResponseCode());

        if (authenticationResponse != null && (responseCode == 200 || responseCode == 300)) {

            // The flag is set in both branches, so onSuccess always receives it set: true for 300
            // and false for 200.
            if (responseCode == 300) {
                authenticationResponse.setActivationRequired(true);
            } else {
                authenticationResponse.setActivationRequired(false);
            }

            listener.onSuccess(authenticationResponse);
        }
        else {

            // Server codes map to SDK codes as follows: 1030 to 25009, 1032 to 25008, 1041 to
            // 25000, 1042 to 25011, 1043 to 25005, 1044 to 25001, and 1045 or 1047 to 25003. Codes
            // of 99999 or more are sent on unchanged and return early. Anything else, such as
            // 1046, becomes 25000.
            Integer errorCode = 0;
            if (responseCode == 1030) {
                errorCode = 25009;
            }
            else if (responseCode == 1032) {
                errorCode = 25008;
            }
            else if (responseCode == 1041) {
                errorCode = 25000;
            }
            else if (responseCode == 1042) {
                errorCode = 25011;
            }
            else if (responseCode == 1043) {
                errorCode = 25005;
            }
            else if (responseCode == 1044) {
                errorCode = 25001;
            }
            else if (responseCode == 1045 || responseCode == 1047) {
                errorCode = 25003;
            }
            else if (responseCode >= 99999) {
                listener.onError(ErrorFactory.createError(authenticationResponse.getErrorMessage(), 0, responseCode));
                return;
            }
            else {
                errorCode = 25000;
            }

            responseCode = ResponseCodeMapper.parseCode(authenticationResponse.getResponseCode());
            // Unlike the branch for 99999 and above, this call passes the parsed server code as
            // the middle argument, next to the mapped code.
            listener.onError(ErrorFactory.createError(authenticationResponse.getErrorMessage(), responseCode, errorCode));
        }
    }

    @Override
    public void failure(RetrofitError error) {
        String errorMessage;

        // requestAuthToken raises the count before each send. EOF failures at counts 1 and 2
        // retry, and count 3 is reported, so there are at most three requests.
        if (error.toString().contains("java.io.EOFException") && service.requestCount <= 2) {
            service.requestAuthToken(listener);
        } else {
            service.requestCount = 0;
            if (error.getCause() != null) {
                errorMessage = error.getCause().getMessage();
            } else {
                // Used when the RetrofitError has no cause to take a message from.
                errorMessage = "Activation Network Failure";
            }
            int externalCode = ErrorFactory.getErrorCode(error);

            listener.onError(ErrorFactory.createError(errorMessage, 0, externalCode));
        }
    }
}
