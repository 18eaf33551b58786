/*
 * Fetches a user receipt from the getuserreceipt path of the base URL. It sends the transaction
 * id, printer model, image type and bank-copy flag as a map of parameters, and the auth token both
 * in the map and as the X-AuthToken header. Callers set the fields, then call fetchUserReceipt.
 * UserReceiptCallback reports the result and, on an EOF failure, calls fetchUserReceipt again with
 * the same stored fields.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.ReceiptResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;

import java.util.HashMap;
import java.util.Map;

public class UserReceiptService extends ApiClient {

    private ApiEndpoints.GetUserReceiptApi endpoint5;
    private String authToken;
    private String transactionId;
    private String printerModel;
    private String acceptImageType;
    private boolean bankCopy = false;
    /**
     * Attempt counter shared with UserReceiptCallback. It rises once per send and is reset by the
     * callback.
     */
    int requestCount = 0;

    public UserReceiptService() {
        super(SdkSettings.getBaseUrl(), "/receipt/getuserreceipt");
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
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

    public void fetchUserReceipt(final UserReceiptListener userReceiptListener) {
        if (SdkSettings.isTestMode()) {
            // mockMode is set before buildAdapter runs.
            mockMode = true;
        }

        buildAdapter();
        // A null token becomes an empty header, though the map below still holds the raw value,
        // which may be null.
        putHeader("X-AuthToken", authToken == null ? "" :authToken);

        endpoint5 = getRestAdapter().create(ApiEndpoints.GetUserReceiptApi.class); //create api endpoint

        // HashMap accepts null values, so fields that were never set go into the map as null
        // entries. Unlike the print request, there is no receipt type. The bank-copy flag is the
        // string "true" or "false".
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("authToken", authToken);
        requestMap.put("transactionId", transactionId);
        requestMap.put("printerModel", printerModel);
        requestMap.put("acceptImageType", acceptImageType);
        requestMap.put("isBankCopy", bankCopy ? "true" : "false");

        // Counted with no earlier exit, so every call uses up an attempt.
        requestCount++;

        //Call api endpoint with the request parameters
        endpoint5.getUserReceipt(requestMap,
                new UserReceiptCallback(this, userReceiptListener));
    }

    public interface UserReceiptListener {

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
