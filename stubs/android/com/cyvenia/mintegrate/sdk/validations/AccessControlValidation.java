// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.ValidationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;

/** The access-control gate with its onResponse/onError callback. */
public class AccessControlValidation extends ValidationRequest {
    public AccessControlValidation(String packageName, String action) {
        super(packageName, action);
    }

    public void start(final Callback callback) {
        send(new Reply.Sink<ValidationResponse>() {
            public void onSuccess(ValidationResponse response) { callback.onResponse(response); }

            public void onError(ErrorHolder error) { callback.onError(error); }
        });
    }

    public interface Callback {
        void onResponse(ValidationResponse response);

        void onError(ErrorHolder error);
    }
}
