/*
 * Sends the stored activation code and auth token as a JSON POST to the activation path of the
 * auth URL. An ActivationCallback handles the reply. Callers set both values, then call activate
 * with a listener. On an EOF failure the callback calls activate again on this same instance, so
 * the values must stay in place until the listener is called.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.AuthenticationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;
import com.cyvenia.mintegrate.sdk.validations.mock.MockClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.mime.TypedString;

public class ActivationService extends ApiClient {

    private ApiEndpoints.PostActivationApi endpoint6;
    private String activationCode;
    private String authToken;
    /**
     * Attempt counter shared with ActivationCallback. It rises here once per send, the callback
     * reads it to limit EOF retries, and the callback resets it to zero.
     */
    int requestCount = 0;

    public ActivationService() {
        super(SdkSettings.getAuthUrl(), "/authentication/v1/activation");
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public void activate(final ActivationListener activationListener) {
        // mockMode is set before buildAdapter runs.
        if (SdkSettings.isTestMode()) {
            mockMode = true;
        }

        // The adapter and the endpoint are built again on every call, retries included.
        buildAdapter();
        endpoint6 = getRestAdapter().create(ApiEndpoints.PostActivationApi.class);

        JSONObject json = new JSONObject();
        try {
            json.put("activationCode", getActivationCode());
            json.put("authToken", getAuthToken());
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorHolder errorHolder = new ErrorHolder();
            errorHolder.setExternalError(25007);
            activationListener.onError(errorHolder);
            return;
        }

        requestCount++;

        endpoint6.postActivation(new TypedString(json.toString()), new ActivationCallback(this, activationListener));
    }

    @Override
    protected void configureMock(MockClient mockClient) {
        // Gives the mock client the same activation code that the real request carries.
        mockClient.setActivationCode(this.activationCode);
    }

    public interface ActivationListener {
        void onSuccess(AuthenticationResponse authenticationResponse);

        void onError(ErrorHolder errorHolder);
    }

}
