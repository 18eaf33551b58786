/*
 * Reports the result of a PIN change to a ChangePinListener and resends the request after EOF
 * transport failures. handleResponse treats a parsed code of 200 as success; otherwise it fills an
 * ErrorHolder with an external code chosen from the parsed code, the parsed code as internal
 * error, and the server message.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.AuthenticationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.ErrorFactory;
import com.cyvenia.mintegrate.sdk.utils.ResponseCodeMapper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class ChangePinCallback implements Callback {

    final ChangePinRequest.ChangePinListener listener;
    final ChangePinRequest request;

    public ChangePinCallback(ChangePinRequest request, ChangePinRequest.ChangePinListener listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void success(Object object, Response response) {
        handleResponse((AuthenticationResponse) object, response);
    }

    public void handleResponse(AuthenticationResponse object, Response response) {
        request.attempts = 0;
        // A null body is treated as code 0, which falls through to the default 25004 external
        // error with a fixed message.
        int badResponseCode = object != null ? ResponseCodeMapper.parseCode(object.getResponseCode()) : 0;

        if (object != null && badResponseCode == 200) {
            listener.onSuccess(object);
        } else {
            ErrorHolder holder = new ErrorHolder();

            // Example: 1044 gives 25001, 1051 gives 25002, 120000 passes through unchanged, and
            // 500 gives 25004.
            if (badResponseCode == 1044)
                holder.setExternalError(25001);
            else if (badResponseCode == 1051)
                holder.setExternalError(25002);
            else if (badResponseCode >= 99999)
                holder.setExternalError(badResponseCode);
            else
                holder.setExternalError(25004);


            holder.setInternalError(badResponseCode);
            holder.setInternalErrorMessage(object != null ? object.getErrorMessage() : "ChangePin empty response");
            listener.onError(holder);
        }

    }

    @Override
    public void failure(RetrofitError error) {

        // attempts reads 1, 2, 3 across sends, and only counts of 2 or less retry, so at most
        // three sends happen.
        if(error.toString().contains("java.io.EOFException") && request.attempts <= 2) {
            request.submit(listener);
        } else {
            request.attempts = 0;
            int code = ErrorFactory.getErrorCode(error);
            String message = error.getCause() != null ? error.getCause().getMessage() : "ChangePin network failure";
            listener.onError(ErrorFactory.createError(message, 0, code));

        }

    }
}
