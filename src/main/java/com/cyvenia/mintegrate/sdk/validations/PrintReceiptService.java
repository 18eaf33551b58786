/*
 * Requests a receipt for a transaction by POSTing JSON to the receipts path of the base URL. The
 * auth token is sent both as the X-AuthToken header and in the body. Callers set the fields, then
 * call printReceipt. PrintReceiptCallback handles the reply and, on an EOF failure, calls
 * printReceipt again with the same stored fields.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.ReceiptResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.ErrorFactory;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.mime.TypedString;

public class PrintReceiptService extends ApiClient {

    private ApiEndpoints.PostReceiptApi endpoint7;
    private String authToken;
    private String transactionId;
    private String printerModel;
    private String acceptImageType;
    /**
     * Default receipt type, sent unless setType changes it.
     */
    private String type = "signonpaper";
    /**
     * Sent as the string "true" or "false", not as a JSON boolean.
     */
    private boolean bankCopy = false;
    int requestCount = 0;

    public PrintReceiptService() {
        super(SdkSettings.getBaseUrl(), "/v1/receipts");
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setPrinterModel(String printerModel) {
        this.printerModel = printerModel;
    }

    public void setAcceptImageType(String acceptImageType) {
        this.acceptImageType = acceptImageType;
    }

    public void setBankCopy(boolean isBankCopy) {
        this.bankCopy = isBankCopy;
    }

    public void printReceipt(final PrintReceiptListener printReceiptListener) {
        if (SdkSettings.isTestMode()) {
            mockMode = true;
        }

        buildAdapter();
        // A null token becomes an empty header value, so the header is sent on every call.
        putHeader("X-AuthToken", authToken == null ? "" :authToken);

        endpoint7 = getRestAdapter().create(ApiEndpoints.PostReceiptApi.class);  //create api endpoint

        //Create json object for the api service we will call
        JSONObject jsonRequest = buildRequestJson();

        // buildRequestJson returns null only when a put fails. That case is reported as code 50002
        // before any attempt is counted.
        if (jsonRequest == null) {
            printReceiptListener.onError(ErrorFactory.createError("Json format failed", 0, 50002));
            return;
        }

        TypedString typedArgs = new TypedString(jsonRequest.toString());

        // Shared with PrintReceiptCallback, which reads it to limit EOF retries and resets it.
        requestCount++;

        //Call api endpoint and send json request body
        endpoint7.postReceipt(typedArgs, new PrintReceiptCallback(this, printReceiptListener));
    }

    /**
     * Builds the request body from the current fields. Returns null if a put throws JSONException.
     * Fields that are still null are left out, because org.json's put removes a key whose value is
     * null. For example, an unset printerModel gives a body without that key. Subclasses can
     * override this to change the body.
     */
    protected JSONObject buildRequestJson() {
        JSONObject jsonRequest = new JSONObject();

        try {
            jsonRequest.put("authToken", authToken);
            jsonRequest.put("transactionId", transactionId);
            jsonRequest.put("printerModel", printerModel);
            jsonRequest.put("acceptImageType", acceptImageType);
            jsonRequest.put("type", type);
            jsonRequest.put("isBankCopy", bankCopy ? "true" : "false");
        } catch (JSONException e1) {
            e1.printStackTrace();
            return null;
        }

        return jsonRequest;
    }

    public interface PrintReceiptListener {

        /**
         * On success.
         *
         * @param receiptResponse
         */
        void onSuccess(ReceiptResponse receiptResponse);

        /**
         * On error.
         *
         * @param errorHolder
         */
        void onError(ErrorHolder errorHolder);

    }
}
