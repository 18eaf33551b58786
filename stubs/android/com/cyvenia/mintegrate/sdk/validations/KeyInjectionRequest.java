// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.KeyInjectionResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.mime.TypedString;

/** Sends the reader's four key-injection blocks (Base64) and gets back the key files for it. */
public class KeyInjectionRequest extends ApiClient {
    private final JSONArray deviceResponse = new JSONArray();

    public KeyInjectionRequest() {
        super(SdkSettings.getBaseUrl(), "/injection/injectKeys/v2");
    }

    public void setDeviceResponse(String first, String second, String third, String fourth) {
        deviceResponse.put(first).put(second).put(third).put(fourth);
    }

    public void execute(final KeyInjectionListener listener) {
        buildAdapter();
        JSONObject body = new JSONObject();
        try {
            body.put("serialNumber", SdkSettings.getReaderSerialNumber()).put("deviceResponse", deviceResponse);
        } catch (JSONException e) {
            listener.onFailure(com.cyvenia.mintegrate.sdk.utils.ErrorFactory.createError(e.getMessage(), 0, 45006));
            return;
        }
        getRestAdapter().create(ApiEndpoints.PostInjectKeysApi.class).injectKeys(new TypedString(body.toString()),
                new Reply<>(new Reply.Sink<KeyInjectionResponse>() {
                    public void onSuccess(KeyInjectionResponse response) { listener.onResponse(response); }

                    public void onError(ErrorHolder error) { listener.onFailure(error); }
                }, 45006));
    }

    public interface KeyInjectionListener {
        void onResponse(KeyInjectionResponse response);

        void onFailure(ErrorHolder error);
    }
}
