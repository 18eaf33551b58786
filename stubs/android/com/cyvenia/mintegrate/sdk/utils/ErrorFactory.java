// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.sdk.utils;

import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;

import retrofit.RetrofitError;

public class ErrorFactory {
    public static ErrorHolder createError(String message, int internalCode, int externalCode) {
        ErrorHolder holder = new ErrorHolder();
        holder.setInternalErrorMessage(message);
        holder.setInternalError(internalCode);
        holder.setExternalError(externalCode);
        return holder;
    }

    public static ErrorHolder create(String message, int internalCode, int externalCode) {
        return createError(message, internalCode, externalCode);
    }

    /** 70003 when the server could not be reached, 10001 when it answered with an error. */
    public static int getErrorCode(RetrofitError error) {
        return error.getKind() == RetrofitError.Kind.NETWORK ? 70003 : 10001;
    }
}
