// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.ValidationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;

/** The access-control gate as the card jobs call it, with either listener. */
public class FeatureValidationRequest extends AccessControlService {
    public FeatureValidationRequest(String packageName, String action) {
        super(packageName, action);
    }

    public void validate(final AccessControlValidator.Listener listener) {
        send(new Reply.Sink<ValidationResponse>() {
            public void onSuccess(ValidationResponse response) { listener.onValidationResponse(response); }

            public void onError(ErrorHolder error) { listener.onValidationError(error); }
        });
    }
}
