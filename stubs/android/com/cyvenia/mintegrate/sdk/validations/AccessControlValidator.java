// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.ValidationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;

public class AccessControlValidator {
    public interface Listener {
        void onValidationResponse(ValidationResponse response);

        void onValidationError(ErrorHolder error);
    }
}
