// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.OnlineAuthResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;

public class PaymentAuthValidator {
    public interface Listener {
        void onOnlineAuthResponse(OnlineAuthResponse response);

        void onOnlineAuthError(ErrorHolder error);
    }
}
