// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.chipandpin.driver.response.MIURAGetDeviceInfoResponse;
import com.cyvenia.mintegrate.core.responses.TMSResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.mime.TypedString;

/** Tells the terminal-management server which configuration files the reader holds; it answers with the files to install. */
public class TmsValidation extends ApiClient {
    private final MIURAGetDeviceInfoResponse deviceInfo;

    public TmsValidation(MIURAGetDeviceInfoResponse deviceInfo) {
        super(SdkSettings.getBaseUrl(), "/terminal_services/v2/upgrade");
        this.deviceInfo = deviceInfo;
    }

    public void start(final Callback callback) {
        buildAdapter();
        JSONObject body = new JSONObject();
        try {
            body.put("serialNumber", deviceInfo.getDeviceSerialNumber()).put("deviceName", deviceInfo.getDeviceName())
                    .put("configFiles", new JSONObject(deviceInfo.getConfigFileArray()));
        } catch (JSONException e) {
            callback.onError(com.cyvenia.mintegrate.sdk.utils.ErrorFactory.createError(e.getMessage(), 0, 45003));
            return;
        }
        getRestAdapter().create(ApiEndpoints.PostTmsApi.class).postTms(getRequestPath().substring(1), new TypedString(body.toString()),
                new Reply<>(new Reply.Sink<TMSResponse>() {
                    public void onSuccess(TMSResponse response) { callback.onResponse(response, false); }

                    public void onError(ErrorHolder error) { callback.onError(error); }
                }, 45003, "200", "201"));
    }

    public interface Callback {
        void onResponse(TMSResponse response, boolean offline);

        void onError(ErrorHolder error);
    }
}
