// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.AuthenticationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;

/** Forgotten PIN: deletes the user's PIN on the authentication server, which then issues a new one. */
public class AuthenticationService extends ApiClient {
    private String muid;

    public AuthenticationService() {
        super(SdkSettings.getAuthUrl(), "/authentication/v1/pin");
    }

    public void setMuid(String muid) {
        this.muid = muid;
    }

    public void authenticate(final AuthenticationListener listener) {
        buildAdapter();
        getRestAdapter().create(ApiEndpoints.DeleteRequestApi.class).deleteRequest(getRequestPath().substring(1) + "/" + muid,
                new Reply<>(new Reply.Sink<AuthenticationResponse>() {
                    public void onSuccess(AuthenticationResponse response) { listener.onSuccess(response); }

                    public void onError(ErrorHolder error) { listener.onError(error); }
                }, 25000));
    }

    public interface AuthenticationListener {
        void onSuccess(AuthenticationResponse response);

        void onError(ErrorHolder error);
    }
}
