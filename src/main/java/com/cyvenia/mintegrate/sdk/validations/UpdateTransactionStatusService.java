/*
 * Posts the transaction reference, auth token, entry type and EMV data as JSON to the
 * updateTransactionStatus path of the payments URL. It adds fixed SDK version and platform fields
 * to the body. A network check on the stored Context runs first, and
 * UpdateTransactionStatusCallback handles the reply. It keeps no attempt counter, so each call
 * sends at most one request.
 */
package com.cyvenia.mintegrate.sdk.validations;

import android.content.Context;

import com.cyvenia.mintegrate.core.responses.UpdateTransactionStatusResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.ErrorFactory;
import com.cyvenia.mintegrate.sdk.utils.NetworkChecker;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.mime.TypedString;

public class UpdateTransactionStatusService extends ApiClient {
    protected static final String TAG = UpdateTransactionStatusService.class.getSimpleName();

    private ApiEndpoints.PostTransactionStatusApi endpoint4;
    private String transactionReference;
    private String authToken;
    /**
     * Used only for the network-availability check before sending.
     */
    private Context context;
    private String posEntryType;
    private String emvData;

    /**
     * The Context must not be released while the service may still send, because each
     * updateTransactionStatus call checks the network through it.
     */
    public UpdateTransactionStatusService(Context context) {
        super(SdkSettings.getPaymentsUrl(), "/payments/updateTransactionStatus");
        this.context = context;
    }

    public String getTransactionReference() {
        return transactionReference;
    }

    public void setTransactionReference(String transactionReference) {
        this.transactionReference = transactionReference;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setPosEntryType(String posEntryType) { this.posEntryType = posEntryType; }

    public String getPosEntryType() { return posEntryType; }

    public void setEmvData(String emvData) { this.emvData = emvData; }

    public String getEmvData() { return emvData; }

    public void updateTransactionStatus (final UpdateTransactionStatusListener updateTransactionStatusListener) {
        // mockMode is set before the network check, so that check runs in test mode as well.
        if (SdkSettings.isTestMode()) {
            mockMode = true;
        }

        // Without a network, it reports code 70003 and returns before any adapter or endpoint is
        // built.
        if (!NetworkChecker.isNetworkAvailable(context)) {
            ErrorHolder errorHolder = new ErrorHolder();
            errorHolder.setInternalErrorMessage("Network not available");
            errorHolder.setExternalError(70003);
            updateTransactionStatusListener.onError(errorHolder);
            return;
        }

        buildAdapter();
        endpoint4 = getRestAdapter().create(ApiEndpoints.PostTransactionStatusApi.class);

        JSONObject json = new JSONObject();
        try {
            json.put("transactionReference", getTransactionReference());
            json.put("authToken", getAuthToken());
            json.put("posEntryType", getPosEntryType());
            json.put("emvData", getEmvData());
            // Fixed values added to every request, next to the caller's fields.
            json.put("sdkVersion", "4.1.2.1cp");
            json.put("platformType", "Android");
        } catch (JSONException e) {
            e.printStackTrace();

            // Reports the exception's message with code 10001 and sends nothing.
            updateTransactionStatusListener.onError(ErrorFactory.createError(e.getMessage(), 0, 10001));
            return;
        }

        // Exactly one request per call. A failure goes to the listener with code 10013 and is not
        // retried.
        endpoint4.updateTransactionStatus(new TypedString(json.toString()),
                new UpdateTransactionStatusCallback(this, updateTransactionStatusListener));
    }

    public interface UpdateTransactionStatusListener {
        void onSuccess(UpdateTransactionStatusResponse updateTransactionResponse);

        void onError(ErrorHolder errorHolder);
    }
}
