/*
 * Turns the reply to a receipt POST into one listener call. A response code of 200 goes to
 * onSuccess. Other codes are narrowed to a few error codes, and an empty body is reported as
 * 50002. An EOF failure re-sends the request through PrintReceiptService while the shared
 * requestCount is at most 2.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.ReceiptResponse;
import com.cyvenia.mintegrate.sdk.utils.ErrorFactory;
import com.cyvenia.mintegrate.sdk.utils.ResponseCodeMapper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class PrintReceiptCallback implements Callback {
    final PrintReceiptService service;
    final PrintReceiptService.PrintReceiptListener listener;

    PrintReceiptCallback(PrintReceiptService service, PrintReceiptService.PrintReceiptListener listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public void success(Object o, Response response) {
        handleResponse((ReceiptResponse) o, response);
    }

    public void handleResponse(ReceiptResponse printReceiptResponse, Response response) {
        int responseCode;
        Integer errorCode;
        // Any answer ends the retry cycle.
        service.requestCount = 0;

        if (printReceiptResponse == null) {
            listener.onError(ErrorFactory.createError("Empty receipt response", 0, 50002));
            return;
        }

        responseCode = ResponseCodeMapper.parseCode(printReceiptResponse.getResponseCode());

        // A missing code string counts as an error whatever parseCode returns for it.
        if (printReceiptResponse.getResponseCode() == null || responseCode != 200) {
            String errorMessage = "";

            errorCode = 0;
            Integer externalCode = responseCode;

            // 603 becomes 25010. Other codes below 99999, such as 404, become 50002. Codes from
            // 99999 up, such as 120000, pass through unchanged.
            if (responseCode == 603) {
                externalCode = 25010;
            } else if (responseCode < 99999) {
                externalCode = 50002;
            }

            errorMessage = printReceiptResponse.getErrorMessage();
            listener.onError(ErrorFactory.createError(errorMessage, errorCode, externalCode));
        }
        else {
            listener.onSuccess(printReceiptResponse);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        String errorMessage;

        // printReceipt raises the count before each send. EOF failures at counts 1 and 2 retry,
        // and the third is reported.
        if (error.toString().contains("java.io.EOFException") && service.requestCount <= 2) {
            service.printReceipt(listener);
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
