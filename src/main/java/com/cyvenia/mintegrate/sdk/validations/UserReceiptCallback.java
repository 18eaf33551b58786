/*
 * Turns the reply to a user-receipt request into one listener call. A parsed code of 200 goes to
 * onSuccess, and other codes are narrowed to 25010, 50002 or the code itself. An EOF failure calls
 * fetchUserReceipt again on the service while the shared requestCount is at most 2. A final
 * failure resets that count and reports an error.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.ReceiptResponse;
import com.cyvenia.mintegrate.sdk.utils.ErrorFactory;
import com.cyvenia.mintegrate.sdk.utils.ResponseCodeMapper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class UserReceiptCallback implements Callback {
    final UserReceiptService service;
    final UserReceiptService.UserReceiptListener listener;

    UserReceiptCallback(UserReceiptService service, UserReceiptService.UserReceiptListener listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public void success(Object o, Response response) {
        handleResponse((ReceiptResponse) o, response);
    }

    public void handleResponse(ReceiptResponse userReceiptResponse, Response response) {
        Integer errorCode;
        // Any answer ends the retry cycle.
        service.requestCount = 0;

        int responseCode = ResponseCodeMapper.parseCode(userReceiptResponse.getResponseCode());
        // A missing code string counts as an error whatever parseCode returns for it.
        if (userReceiptResponse.getResponseCode() == null || responseCode != 200) {
            String errorMessage = "";

            errorCode = 0;
            Integer externalCode = responseCode;

            // 603 becomes 25010. Other codes below 99999, such as 500, become 50002. Codes from
            // 99999 up, such as 150000, pass through unchanged.
            if (responseCode == 603) {
                externalCode = 25010;
            } else if (responseCode < 99999) {
                externalCode = 50002;
            }

            errorMessage = userReceiptResponse.getErrorMessage();
            listener.onError(ErrorFactory.createError(errorMessage, errorCode, externalCode));
        }
        else {
            listener.onSuccess(userReceiptResponse);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        String errorMessage;

        // fetchUserReceipt raises the count before each send. EOF failures at counts 1 and 2
        // retry, and the third is reported.
        if (error.toString().contains("java.io.EOFException") && service.requestCount <= 2) {
            service.fetchUserReceipt(listener);
        } else {
            service.requestCount = 0;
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
