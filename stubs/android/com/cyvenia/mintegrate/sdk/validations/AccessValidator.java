// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.ValidationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;

/** The access-control gate with its onSuccess/onError listener. */
public class AccessValidator extends ValidationRequest {
    public AccessValidator(String packageName, String action) {
        super(packageName, action);
    }

    public void validate(final AccessValidationListener listener) {
        send(new Reply.Sink<ValidationResponse>() {
            public void onSuccess(ValidationResponse response) { listener.onSuccess(response); }

            public void onError(ErrorHolder error) { listener.onError(error); }
        });
    }

    public interface AccessValidationListener {
        void onSuccess(ValidationResponse response);

        void onError(ErrorHolder error);
    }
}
