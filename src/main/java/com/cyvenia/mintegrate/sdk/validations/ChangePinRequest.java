/*
 * Sends a new PIN together with an auth token to the authentication PIN endpoint. submit builds
 * the adapter, puts authToken and pin into a JSON body and sends it with a ChangePinCallback,
 * which may call submit again after an EOF failure.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.AuthenticationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;
import com.cyvenia.mintegrate.sdk.validations.mock.MockClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.mime.TypedString;

public class ChangePinRequest extends ApiClient {


    private
    String pin;

    private
    String authToken;

    public ChangePinRequest() {
        super(SdkSettings.getAuthUrl(), "/authentication/v1/pin");
        attempts = 0;
    }

    private String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }


    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }


    private ApiEndpoints.PutPinApi api;


    public void submit(final ChangePinListener listener) {

        // Test mode routes the call through MockClient, which receives the PIN from configureMock
        // during buildAdapter.
        if (SdkSettings.isTestMode())
            mockMode = true;

        buildAdapter();
        api = getRestAdapter().create(ApiEndpoints.PutPinApi.class);
        JSONObject object = new JSONObject();
        try {
            object.put("authToken", getAuthToken());
            object.put("pin", getPin());
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorHolder error = new ErrorHolder();
            error.setExternalError(25004);
            listener.onError(error);
            return;
        }
        // Incremented per send; ChangePinCallback reads it to cap retries at three sends.
        attempts++;
        TypedString body = new TypedString(object.toString());
        api.putPin(body, new ChangePinCallback(this, listener));

    }

    /**
     * Runs inside buildAdapter, so setPin must be called before submit for the mock to see the
     * PIN.
     */
    @Override
    protected void configureMock(MockClient client) {
        client.setPIN(pin);
    }

    public interface ChangePinListener {

        void onSuccess(AuthenticationResponse object);

        void onError(ErrorHolder error);
    }

    int attempts = 0;
}
