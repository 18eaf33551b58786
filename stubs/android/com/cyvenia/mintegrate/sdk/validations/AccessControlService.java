// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.ValidationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;

/** The access-control gate with its onValidated/onFailure listener. */
public class AccessControlService extends ValidationRequest {
    public AccessControlService(String packageName, String action) {
        super(packageName, action);
    }

    public void validate(final AccessControlListener listener) {
        send(new Reply.Sink<ValidationResponse>() {
            public void onSuccess(ValidationResponse response) { listener.onValidated(response); }

            public void onError(ErrorHolder error) { listener.onFailure(error); }
        });
    }

    public interface AccessControlListener {
        void onValidated(ValidationResponse response);

        void onFailure(ErrorHolder error);
    }
}
