/*
 * Fetches user settings for an auth token and passes the reply to SettingsCallback; the reply is
 * parsed by a Gson instance that has SettingsResponseAdapter registered for SettingsResponse.
 * attemptCount is shared with that callback for its retry limit.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyvenia.mintegrate.core.responses.SettingsResponse;
import com.cyvenia.mintegrate.sdk.adapters.SettingsResponseAdapter;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;

import java.util.HashMap;
import java.util.Map;

import retrofit.converter.GsonConverter;

public class SettingsRequest extends ApiClient {

    private String authToken;
    int attemptCount = 0;

    public SettingsRequest(String authToken) {
        super(SdkSettings.getBaseUrl(), "/settings/v1/user");

        this.authToken = authToken;

        // Set in the constructor so the converter is in place before the first fetch builds the
        // adapter.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(SettingsResponse.class, new SettingsResponseAdapter())
                .create();
        converter = new GsonConverter(gson);
    }

    public void fetch(SettingsListener listener) {

        if (SdkSettings.isTestMode()) {
            this.mockMode = true;
        }
        buildAdapter();

        // Add an X-AuthToken header to the request
        putHeader("X-AuthToken", (authToken != null) ? authToken : "");

        ApiEndpoints.GetSettingsApi api = getRestAdapter().create(ApiEndpoints.GetSettingsApi.class);

        Map<String, String> params = new HashMap<String, String>();
        // The token also goes as a query parameter, where, unlike in the header, a null token is
        // not replaced by an empty string.
        params.put("authToken", authToken);

        attemptCount++;
        api.getSettings(params, new SettingsCallback(this, listener));
    }

    public interface SettingsListener {
        public void onFetched(SettingsResponse response);

        public void onFetchError(ErrorHolder error);
    }
}
