/*
 * Posts EMV data, the entry type and the transaction reference with the auth token to the
 * updatetransactioninfo path of the payments URL. It adds fixed SDK version and platform fields to
 * the body. Callers set the fields, then call updateTransaction. The reply goes to an
 * UpdateTransactionCallback that is built without the listener.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.UpdateTransactionsResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.ErrorFactory;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.mime.TypedString;

public class UpdateTransactionService extends ApiClient {
    protected static final String TAG = UpdateTransactionService.class.getSimpleName();

    private ApiEndpoints.PostTransactionInfoApi endpoint3;
    private String emvData;
    private String transactionReference;
    private String authToken;
    private String posEntryType;
    /**
     * Private and raised once per send. No other class can read or reset it.
     */
    private int requestCount = 0;


    public UpdateTransactionService() {
        super(SdkSettings.getPaymentsUrl(), "/payments/updatetransactioninfo");
    }

    public String getEmvData() {
        return emvData;
    }

    public void setEmvData(String emvData) {
        this.emvData = emvData;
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

    public void setPosEntryType(String posEntryType) {
        this.posEntryType = posEntryType;
    }

    public String getPosEntryType() {
        return posEntryType;
    }

    /**
     * The listener given here is called only on a JSON error, because the callback is built
     * without it.
     */
    public void updateTransaction(final UpdateTransactionListener updateTransactionListener) {
        if (SdkSettings.isTestMode()) {
            // mockMode is set before buildAdapter runs.
            mockMode = true;
        }

        buildAdapter();
        endpoint3 = getRestAdapter().create(ApiEndpoints.PostTransactionInfoApi.class);

        JSONObject json = new JSONObject();
        try {
            json.put("posEntryType", getPosEntryType());
            json.put("transactionReference", getTransactionReference());
            json.put("emvData", getEmvData());
            json.put("authToken", getAuthToken());
            // Fixed values added to every request, next to the caller's fields.
            json.put("sdkVersion", "4.1.2.1cp");
            json.put("platformType", "Android");

        } catch (JSONException e) {
            e.printStackTrace();

            // Reports the exception's own message with code 10001 and returns before counting an
            // attempt.
            updateTransactionListener.onError(ErrorFactory.createError(e.getMessage(), 0, 10001));
            return;
        }

        requestCount++;

        endpoint3.updateTransactionInfo(new TypedString(json.toString()), new UpdateTransactionCallback(this));
    }

    public interface UpdateTransactionListener {
        void onSuccess(UpdateTransactionsResponse updateTransactionsResponse);

        void onError(ErrorHolder errorHolder);
    }

}
