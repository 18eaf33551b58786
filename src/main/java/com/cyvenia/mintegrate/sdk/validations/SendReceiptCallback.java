/*
 * Handles the reply to a receipt-sending request and retries on end-of-stream failures. Success
 * bodies are judged by their mapped response code: 200 calls onSent, and everything else calls
 * onSendError with a code that is passed through or remapped. Failures whose text mentions
 * EOFException call send again on the same request while its shared attemptCount allows; other
 * failures, or too many attempts, report a network error. attemptCount is reset to zero on each
 * final outcome so the request can be sent again.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.SendReceiptResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.ErrorFactory;
import com.cyvenia.mintegrate.sdk.utils.ResponseCodeMapper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class SendReceiptCallback implements Callback {

    final SendReceiptRequest2 request;
    final SendReceiptRequest2.SendReceiptListener listener;

    SendReceiptCallback(SendReceiptRequest2 request, SendReceiptRequest2.SendReceiptListener listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void success(Object obj, Response response) {
        handleResponse((SendReceiptResponse) obj, response);
    }

    public void handleResponse(SendReceiptResponse response, Response retrofitResponse) {
        // Reset first so that a later send starts with a fresh retry budget.
        request.attemptCount=0;
        if (response == null) {
            if (listener != null) {
                listener.onSendError(ErrorFactory.createError("SendReceipt Empty Response", 0, 50001));
            }
            return;
        }
        int code = ResponseCodeMapper.mapResponseCode(response.getResponseCode());

        switch(code){
            case 200:
                if(listener != null){
                    listener.onSent(response);
                }
                return;
            default:
            {
                ErrorHolder error = null;
                int errorlevel =0;
                int errorCode;

                // Codes of 99999 or more pass through with error level 0.
                if(code >= 99999){
                    error = ErrorFactory.createError(response.getErrorMessage(), 0, code);
                    if(listener != null){
                        listener.onSendError(error);
                    }
                    return;
                }else{
                    // The level is the raw response code parsed as an integer, not the mapped
                    // code, and stays 0 when the code is null; a raw "603" becomes 25010, and any
                    // other value 50001.
                    if(response.getResponseCode() != null){
                        errorlevel = Integer.valueOf(response.getResponseCode()).intValue();
                    }
                    switch (errorlevel){
                        case 603:
                            errorCode =25010;
                            break;
                        default:
                            errorCode =50001;
                            break;
                    }
                }
                error = ErrorFactory.createError(response.getErrorMessage(), errorlevel, errorCode);
                if(listener != null){
                    listener.onSendError(error);
                }
                return;
            }
        }

    }

    @Override
    public void failure(RetrofitError error) {
        String eMessage = error.toString();
        // send increments attemptCount before each call, so the first failure sees 1 and the
        // second sees 2, and both retry; the third sees 3 and is reported, for at most three
        // sends. The test is on the error's text, so any failure whose description names
        // EOFException qualifies.
        if(eMessage.contains("java.io.EOFException") && (request.attemptCount<=2)){
            request.send(listener);
        }else{
            request.attemptCount=0;
            int errorCode = ErrorFactory.getErrorCode(error);
            String errorMessage = (error.getCause() !=null)? error.getCause().getMessage():"SendReceipt Network Failure";
            if(listener!=null) {
                listener.onSendError(ErrorFactory.createError(errorMessage, 0, errorCode));
            }
        }
    }
}
