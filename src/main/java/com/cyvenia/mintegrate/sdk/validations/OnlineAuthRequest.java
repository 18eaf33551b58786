/*
 * Builds and sends an online authorization request to a payments path given at construction.
 * Callers set EMV data, amount, tokens and optional fields, and must call setTerminal, since
 * buildPayload reads supplementary EMV data from the terminal. submit builds the adapter, makes
 * the JSON body with buildPayload, strips the leading slash from the path and posts it with an
 * OnlineAuthCallback, which may call submit again after an EOF failure. buildPayload is protected,
 * so subclasses can change the body while reusing submit.
 */
package com.cyvenia.mintegrate.sdk.validations;

import android.location.Location;

import com.cyvenia.mintegrate.core.models.TransactionConfig;
import com.cyvenia.mintegrate.core.responses.OnlineAuthResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.dto.RegionConfigs;
import com.cyvenia.mintegrate.sdk.utils.ErrorFactory;
import com.cyvenia.mintegrate.sdk.utils.LocationHelper;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;
import com.cyvenia.mintegrate.sdk.validations.mock.MockClient;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.mime.TypedString;

/**
 * Api Client for the online authorization request.
 */
public class OnlineAuthRequest extends ApiClient {

    protected static final String logTag = OnlineAuthRequest.class.getSimpleName();
    /**
     * Taken from the region's config at construction; false when the region has none.
     */
    protected boolean allowFallback;

    /**
     * Incremented by submit and read by OnlineAuthCallback to cap EOF retries at three sends.
     */
    int attempts;

    public void setPosEntryType(String posEntryType) {
        this.posEntryType = posEntryType;
    }

    public String getPosEntryType() {
        return posEntryType;
    }

    private
    String emvData;

    private
    String amount;

    private
    String transactionToken;

    private
    String authToken;

    private boolean offline;

    private JSONObject externalData;

    private String notes;

    private String posEntryType;

    private String gstDescription;

    private String code = "0";

    private boolean signatureRequired;

    /**
     * endPoint is the request path, not the host; the host is always the payments URL read here.
     */
    public OnlineAuthRequest(String endPoint) {
        super(SdkSettings.getPaymentsUrl(), endPoint);
        TransactionConfig config = RegionConfigs.getInstance().getConfig(SdkSettings.getRegion());
        allowFallback = config != null ? config.isFallbackAllowed() : false;
        attempts = 0;
    }

    /**
     * @param amount transaction amount.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setEmvData(String emvData) {
        this.emvData = emvData;
    }

    public String getTransactionToken() {
        return transactionToken;
    }

    public void setTransactionToken(String transactionToken) {
        this.transactionToken = transactionToken;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public JSONObject getExternalData() {
        return externalData;
    }

    public void setExternalData(JSONObject externalData) {
        this.externalData = externalData;
    }

    /**
     * @return notes for the transaction.
     */
    public String getNotes() {
        return notes;
    }

    /**
     * @param notes optional notes for transaction.
     */
    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * @return true if offline mode.
     */
    public boolean isOffline() {
        return offline;
    }

    /**
     * @param offline set true for offline transaction.
     */
    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public void setGstDescription(String gstDescription) {
        this.gstDescription = gstDescription;
    }

    public String getGstDescription() {
        return gstDescription;
    }

    /**
     * @param code code, "0" by default.
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * @return code, "0" by default.
     */
    public String getCode() {
        return code;
    }

    public boolean isSignatureRequired() {
        return signatureRequired;
    }

    public void setSignatureRequired(boolean signatureRequired) {
        this.signatureRequired = signatureRequired;
    }

    /**
     * Passes the transaction amount to the mock client.
     */
    @Override
    protected void configureMock(MockClient client) {
        client.setAmount(this.amount);
    }

    private ApiEndpoints.PostOnlineAuthApi api;

    /**
     * Sends the online authorization request.
     *
     * @param listener returns the online authorization response.
     */
    public void submit(final OnlineAuthListener listener) {

        // mockMode is not changed here, so it keeps whatever value it already has.
        buildAdapter();
        api = getRestAdapter().create(ApiEndpoints.PostOnlineAuthApi.class);
        JSONObject object = buildPayload();
        // buildPayload returns null only after a JSONException, which is reported as 10001 without
        // sending or counting an attempt.
        if (object == null) {
            listener.onError(ErrorFactory.createError("", 0, 10001));
            return;
        }
        // Removes only the first slash, e.g. "/payments/sale" becomes "payments/sale", which goes
        // to postOnlineAuth as its path; the signed requestPath keeps its slash.
        String path = getRequestPath().replaceFirst("/", "");
        attempts++;
        TypedString body = new TypedString(object.toString());
        api.postOnlineAuth(path, body, new OnlineAuthCallback(this, listener));
    }


    public interface OnlineAuthListener {

        void onSuccess(OnlineAuthResponse response);

        void onError(ErrorHolder error);
    }

    /**
     * Returns the full JSON body, or null if any put throws a JSONException.
     */
    protected JSONObject buildPayload() {
        JSONObject deviceDetailObject = new JSONObject();
        JSONObject object = new JSONObject();
        try {
            deviceDetailObject.put("type", "PED");
            deviceDetailObject.put("vendor", "MIURA");
            deviceDetailObject.put("model", SdkSettings.getDeviceType());
            deviceDetailObject.put("version", "1.0.0");
            deviceDetailObject.put("serialNumber", SdkSettings.getReaderSerialNumber());
            object.accumulate("deviceDetail", deviceDetailObject);
            // The last known location is used when present; otherwise both coordinates are sent as
            // the string "0" rather than as numbers.
            Location location = LocationHelper.getLastLocation();
            if (location != null) {
                object.put("longitude", location.getLongitude());
                object.put("latitude", location.getLatitude());
            } else {
                object.put("longitude", "0");
                object.put("latitude", "0");
            }
            object.put("posEntryType", getPosEntryType());
            object.put("emvData", emvData);
            // Throws NullPointerException if no terminal was set, and the JSONException handler
            // does not catch it.
            object.put("supplementaryEmvData", getTerminal().getSupplementaryEmvData());
            object.put("transactionAmount", amount);
            // Sends the zone ID, for example "Europe/London", unlike the display name used by the
            // cancel request.
            object.put("timezone", TimeZone.getDefault().getID());
            object.put("transactionToken", getTransactionToken());
            object.put("authToken", getAuthToken());
            object.put("notes", getNotes());
            object.put("gstDescription", getGstDescription());
            // Null optional values such as notes, gstDescription or externalData remove the key,
            // so unset fields are omitted from the body.
            object.put("externalData", getExternalData());
            object.put("sdkVersion", "4.1.2.1cp");
            object.put("platformType", "Android");
            return object;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
