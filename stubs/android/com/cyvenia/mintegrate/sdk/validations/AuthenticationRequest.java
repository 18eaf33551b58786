// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.AuthenticationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;

/** Logs out: deletes the auth token on the authentication server. */
public class AuthenticationRequest extends ApiClient {
    private String authToken;

    public AuthenticationRequest() {
        super(SdkSettings.getAuthUrl(), "/authentication/v1/authTokens");
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void execute(final AuthenticationListener listener) {
        buildAdapter();
        getRestAdapter().create(ApiEndpoints.DeleteAuthApi.class).deleteAuth(getRequestPath().substring(1) + "/" + authToken,
                new Reply<>(new Reply.Sink<AuthenticationResponse>() {
                    public void onSuccess(AuthenticationResponse response) { listener.onAuthenticated(response); }

                    public void onError(ErrorHolder error) { listener.onFailure(error); }
                }, 25000));
    }

    public interface AuthenticationListener {
        void onAuthenticated(AuthenticationResponse response);

        void onFailure(ErrorHolder error);
    }
}
