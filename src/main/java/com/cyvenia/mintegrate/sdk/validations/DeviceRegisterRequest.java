/*
 * Sends a device registration to the base URL as a PUT with a JSON body and hands the reply to
 * DeviceRegisterCallback, which calls the given RegisterListener. The body carries the auth token,
 * the formatted serial number and the device type from SdkSettings. Test mode is checked on each
 * register call before the adapter is built.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.DeviceRegisterResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.AppLogger;
import com.cyvenia.mintegrate.sdk.utils.DeviceInfoUtil;
import com.cyvenia.mintegrate.sdk.utils.ErrorFactory;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;

import org.json.JSONObject;

import retrofit.mime.TypedString;

public class DeviceRegisterRequest extends ApiClient {

    private String authToken;
    private String deviceSerialNo;
    private String terminalModel;

    private static final String AUTH_TOKEN_KEY = "auth_token";
    private static final String DEVICE_SERIAL_NO_KEY = "device_serial_no";
    private static final String DEVICE_TYPE_KEY = "device_type";

    private static final String TAG = DeviceRegisterRequest.class.getName();


    public DeviceRegisterRequest(String authToken, String deviceSerialNo, String terminalId) {
        super(SdkSettings.getBaseUrl(), "/devices/register");
        this.authToken = authToken;
        this.deviceSerialNo = deviceSerialNo;
        this.terminalModel = terminalId;
    }

    /**
     * Test mode only ever turns mockMode on, so a request object reused after test mode is cleared
     * keeps it set.
     */
    public void register(final RegisterListener listener) {
        if (SdkSettings.isTestMode()) {
            this.mockMode = true;
        }
        buildAdapter();

        ApiEndpoints.PutDeviceRegisterApi api = getRestAdapter().create(ApiEndpoints.PutDeviceRegisterApi.class);

        JSONObject parameters = new JSONObject();
        try {
            parameters.put(AUTH_TOKEN_KEY, authToken);
            // The serial is formatted by DeviceInfoUtil rather than sent raw. Any exception while
            // building the body is logged and reported as error 20001 with an empty message, and
            // nothing is sent.
            parameters.put(DEVICE_SERIAL_NO_KEY, DeviceInfoUtil.formatSerialNumber(deviceSerialNo));
            parameters.put(DEVICE_TYPE_KEY, SdkSettings.getDeviceType());
        } catch (Exception ex) {
            AppLogger.error(TAG, ex.getMessage());
            if (listener != null) {
                listener.onRegisterError(ErrorFactory.createError("", 0, 20001));
            }
            return;
        }

        TypedString body = new TypedString(parameters.toString());
        // Returns at once; the result reaches listener through the callback, which also keeps a
        // reference to this request.
        api.registerDevice(body, new DeviceRegisterCallback(this, listener));
    }


    public static interface RegisterListener {
        public void onRegistered(DeviceRegisterResponse response);

        public void onRegisterError(ErrorHolder error);
    }


}
