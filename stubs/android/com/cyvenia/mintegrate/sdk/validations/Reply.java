// Part of the stand-ins for the vendored payment SDK (com.cyvenia.mintegrate): the reply handling the stand-in services below share.
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.BaseResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.ErrorFactory;
import com.cyvenia.mintegrate.sdk.utils.ResponseCodeMapper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The Retrofit callback of the services below: an answer whose code is one of the accepted ones
 * goes to onSuccess, any other to onError with the external code: 25010 for 603, codes from 99999
 * up unchanged, else the service's own code.
 */
class Reply<T extends BaseResponse> implements Callback<T> {
    interface Sink<T> {
        void onSuccess(T response);

        void onError(ErrorHolder error);
    }

    private final Sink<T> sink;
    private final int failureCode;
    private final String[] accepted;

    Reply(Sink<T> sink, int failureCode, String... accepted) {
        this.sink = sink;
        this.failureCode = failureCode;
        this.accepted = accepted.length == 0 ? new String[]{"200"} : accepted;
    }

    @Override
    public void success(T response, Response raw) {
        String code = response == null ? null : response.getResponseCode();
        for (String ok : accepted) {
            if (ok.equals(code)) {
                sink.onSuccess(response);
                return;
            }
        }
        int internal = ResponseCodeMapper.parseCode(code);
        int external = internal == 603 ? 25010 : internal >= 99999 ? internal : failureCode;
        sink.onError(ErrorFactory.createError(response == null ? null : response.getErrorMessage(), internal, external));
    }

    @Override
    public void failure(RetrofitError error) {
        int status = error.getResponse() == null ? 0 : error.getResponse().getStatus();
        sink.onError(ErrorFactory.createError(error.getMessage(), status, ErrorFactory.getErrorCode(error)));
    }
}
