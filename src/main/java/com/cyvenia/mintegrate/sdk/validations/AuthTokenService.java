/*
 * Posts the mobile user id and PIN as JSON to the authTokens path of the auth URL. An
 * AuthTokenCallback handles the reply. Callers set both values before calling requestAuthToken. On
 * an EOF failure the callback calls requestAuthToken again on this instance, using the same stored
 * values.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.AuthenticationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.ErrorFactory;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;
import com.cyvenia.mintegrate.sdk.validations.mock.MockClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.mime.TypedString;

public class AuthTokenService extends ApiClient {

    private ApiEndpoints.PostAuthTokensApi endpoint8;
    private String pin;
    private String mobileUserId;
    /**
     * Attempt counter shared with AuthTokenCallback. It rises once per send and is reset to zero
     * by the callback.
     */
    int requestCount = 0;

    public AuthTokenService() {
        super(SdkSettings.getAuthUrl(), "/authentication/v1/authTokens");

        requestCount = 0;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getMobileUserId() {
        return mobileUserId;
    }

    public void setMobileUserId(String mobileUserId) {
        this.mobileUserId = mobileUserId;
    }

    public void requestAuthToken(final AuthTokenListener authTokenListener) {
        // mockMode is set before buildAdapter runs.
        if (SdkSettings.isTestMode()) {
            mockMode = true;
        }

        buildAdapter();
        endpoint8 = getRestAdapter().create(ApiEndpoints.PostAuthTokensApi.class);

        JSONObject json = new JSONObject();

        try {
            json.put("mobileUserId", getMobileUserId());
            json.put("pin", getPin());
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON error reports an empty message with code 25000 and returns before the attempt
            // is counted.
            authTokenListener.onError(ErrorFactory.createError("", 0, 25000));
            return;
        }

        requestCount++;

        endpoint8.postAuthTokens(new TypedString(json.toString()), new AuthTokenCallback(this, authTokenListener));
    }

    @Override
    protected void configureMock(MockClient mockClient) {
        // Gives the mock client the user id that the real request carries.
        mockClient.setUserID(this.mobileUserId);
    }

    public interface AuthTokenListener {
        void onSuccess(AuthenticationResponse authenticationResponse);

        void onError(ErrorHolder errorHolder);
    }

}
