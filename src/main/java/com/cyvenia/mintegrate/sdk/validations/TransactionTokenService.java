/*
 * Requests a transaction token by POSTing the auth token to the token path of the auth URL. The
 * token is also sent in the X-AuthToken header. Callers set the token, then call requestToken.
 * TransactionTokenCallback reports the outcome and, after an EOF failure, calls requestToken again
 * on this instance.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.TransactionTokenResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.mime.TypedString;

public class TransactionTokenService extends ApiClient {
    private ApiEndpoints.PostTransactionTokenApi endpoint2;
    private String authToken;
    /**
     * Attempt counter read and reset by TransactionTokenCallback. It rises once per send.
     */
    int retryCount = 0;

    public TransactionTokenService() {
        super(SdkSettings.getAuthUrl(), "/authService/getTransactionToken");
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void requestToken(final TransactionTokenListener transactionTokenListener) {
        if (SdkSettings.isTestMode()) {
            mockMode = true;
        }

        buildAdapter();
        // A null token becomes an empty header value.
        putHeader("X-AuthToken", authToken == null ? "" :authToken);

        endpoint2 = getRestAdapter().create(ApiEndpoints.PostTransactionTokenApi.class); //create api endpoint

        JSONObject json = new JSONObject();
        try{
            json.put("authToken", authToken);
        }catch (JSONException e){
            e.printStackTrace();
            // Only code 10001 is set on this holder, with no message, and it returns before
            // retryCount is raised.
            ErrorHolder errorHolder = new ErrorHolder();
            errorHolder.setExternalError(10001);
            transactionTokenListener.onError(errorHolder);
            return;
        }

        retryCount++;

        //Call api endpoint and send json request body
        endpoint2.getTransactionToken(new TypedString(json.toString()), new TransactionTokenCallback(this, transactionTokenListener));
    }

    public interface TransactionTokenListener {

        /**
         * On success.
         *
         * @param transactionTokenResponse
         */
        void onSuccess(TransactionTokenResponse transactionTokenResponse);

        /**
         * On error.
         *
         * @param errorHolder
         */
        void onError(ErrorHolder errorHolder);

    }
}
