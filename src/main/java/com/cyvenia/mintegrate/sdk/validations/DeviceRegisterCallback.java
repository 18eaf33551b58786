/*
 * Turns the asynchronous result of a device registration call into a single listener call:
 * onRegistered for a response whose status is success, onRegisterError for everything else.
 * Non-success replies have their response code mapped to registration error codes, and network
 * failures get a code from ErrorFactory. A null listener makes every outcome silent.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.DeviceRegisterResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.ErrorFactory;
import com.cyvenia.mintegrate.sdk.utils.ResponseCodeMapper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class DeviceRegisterCallback implements Callback {

    final DeviceRegisterRequest request;
    final DeviceRegisterRequest.RegisterListener listener;

    DeviceRegisterCallback(DeviceRegisterRequest request, DeviceRegisterRequest.RegisterListener listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void success(Object o, Response response) {
        // The cast assumes the adapter decoded a DeviceRegisterResponse. A null body is reported
        // to the listener as a registration error.
        handleResponse((DeviceRegisterResponse) o, response);
    }

    public void handleResponse(DeviceRegisterResponse response, Response retrofitResponse) {
        int errCode;
        ErrorHolder error;
        if (response == null) {
            if (listener != null) {
                listener.onRegisterError(ErrorFactory.createError("DeviceRegister Empty Response", 0, 20001));
            }
            return;
        }
        DeviceRegisterResponse.ResponseStatus status = response.getStatus();
        // A null status counts as failure, so a body without a status is never reported as
        // registered, whatever its response code.
        if (status == null || status != DeviceRegisterResponse.ResponseStatus.success) {
            errCode = ResponseCodeMapper.mapResponseCode(response.getResponseCode());
            // Mapped codes of 99999 or more pass through unchanged; smaller ones become
            // registration codes, e.g. 9996 becomes 20003, while any unlisted code, even 200 with
            // a failed status, becomes 20001.
            if(errCode < 99999){
                // map validation errors to registration error codes
                if (errCode == 9996){
                    errCode = 20003;
                }else if (errCode == 9995){
                    errCode = 20004;
                }else if(errCode == 603) {
                    errCode = 25010;
                }else{
                    errCode = 20001;
                }
            }
            error = ErrorFactory.createError(response.getErrorMessage(), 0, errCode);
            if (listener != null) {
                listener.onRegisterError(error);
            }
            return;
        }

        if (listener != null) {
            listener.onRegistered(response);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if (listener != null) {
            // Uses the cause's message when there is one, otherwise a fixed text; the code comes
            // from ErrorFactory and never goes through the remapping above.
            String errorMessage = (error.getCause() != null)?error.getCause().getMessage():"DeviceActivation Network Failed";
            int errorCode = ErrorFactory.getErrorCode(error);

            listener.onRegisterError(ErrorFactory.createError(errorMessage, 0, errorCode));
        }
    }
}
