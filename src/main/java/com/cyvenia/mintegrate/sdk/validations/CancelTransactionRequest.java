/*
 * Builds and sends the cancel request for an already processed transaction. Callers set the
 * reference, EMV data, tokens, POS entry type and reversal reason, then call submit, which checks
 * for a network, builds the adapter, assembles the JSON body and posts it with a
 * CancelTransactionCallback. The callback calls submit again after an EOF failure, so the same
 * fields and attempts counter are reused for each resend.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.OnlineAuthResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.ErrorFactory;
import com.cyvenia.mintegrate.sdk.utils.NetworkChecker;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.mime.TypedString;

/**
 * Api client for cancel transaction.
 */
public class CancelTransactionRequest extends ApiClient {

    protected static final String logTag = CancelTransactionRequest.class.getSimpleName();


    // Transaction reference of a processed transaction.
    private
    String transactionReference;

    private
    String emvData;

    private
    String transactionToken;

    private
    String authToken;

    private String posEntryType;

    private String reversalReasonCode;

    /**
     * Api client for cancel transaction.
     */
    public CancelTransactionRequest() {
        // Targets the payments URL read when the object is created and the fixed submitCancel path
        // that buildAdapter signs.
        super(SdkSettings.getPaymentsUrl(), "/payments/submitCancel");
    }

    /**
     * @param transactionReference reference of the transaction to cancel.
     */
    public void setTransactionReference(String transactionReference) {
        this.transactionReference = transactionReference;
    }

    public void setEmvData(String emvData) {
        this.emvData = emvData;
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

    public String getReversalReasonCode() {
        return reversalReasonCode;
    }

    public void setReversalReasonCode(String reversalReasonCode) {
        this.reversalReasonCode = reversalReasonCode;
    }

    public void setPosEntryType(String posEntryType) {
        this.posEntryType = posEntryType;
    }

    public String getPosEntryType() {
        return posEntryType;
    }

    private ApiEndpoints.PostSubmitCancelApi api;

    /**
     * @param listener returns {@link OnlineAuthResponse}
     */
    public void submit(final CancelTransactionListener listener) {

        // Switches this request to the mock client for this and later builds; nothing here sets it
        // back to false.
        if (SdkSettings.isTestMode())
            mockMode = true;

        // Without a network the listener gets 70003 at once and attempts is not incremented.
        if (NetworkChecker.isNetworkAvailable(SdkSettings.getAppContext()) == false) {
            ErrorHolder error = new ErrorHolder();
            error.setInternalErrorMessage("Network not available");
            error.setExternalError(70003);
            listener.onError(error);
            return;
        }

        buildAdapter();
        api = getRestAdapter().create(ApiEndpoints.PostSubmitCancelApi.class);


        // JSONObject.put with a null value removes the key, so any field left unset is simply
        // omitted from the body.
        JSONObject object = new JSONObject();
        try {
            JSONObject deviceDetailObject = new JSONObject();
            deviceDetailObject.put("type", "PED");
            deviceDetailObject.put("vendor", "MIURA");
            deviceDetailObject.put("model", SdkSettings.getDeviceType());
            deviceDetailObject.put("version", "1.0.0");
            deviceDetailObject.put("serialNumber", SdkSettings.getReaderSerialNumber());
            object.accumulate("deviceDetail", deviceDetailObject);


            object.put("posEntryType", getPosEntryType());
            object.put("emvData", emvData);
            // Coordinates are always sent as the string "0" for cancels, whereas the purchase
            // requests read the last known location.
            object.put("longitude", "0");
            object.put("latitude", "0");
            object.put("transactionReference", transactionReference);
            // Sends the zone's display name, whereas OnlineAuthRequest and PurchaseRefundRequest
            // send the zone ID.
            object.put("timezone", TimeZone.getDefault().getDisplayName());
            object.put("transactionToken", transactionToken);
            object.put("authToken", getAuthToken());
            object.put("sdkVersion", "4.1.2.1cp");
            object.put("platformType", "Android");
            object.put("reversalReasonCode", getReversalReasonCode());
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onError(ErrorFactory.createError("", 0, 10011));
            return;
        }

        // Counted only once the body is ready, so a JSON failure or a missing network does not use
        // up a retry.
        attempts++;
        TypedString body = new TypedString(object.toString());
        api.submitCancel(body, new CancelTransactionCallback(this, listener));

    }

    public interface CancelTransactionListener {

        void onSuccess(OnlineAuthResponse response);

        void onError(ErrorHolder error);
    }

    /**
     * Shared with CancelTransactionCallback, which resets it on any response or final failure and
     * reads it to cap EOF retries.
     */
    int attempts = 0;
}
