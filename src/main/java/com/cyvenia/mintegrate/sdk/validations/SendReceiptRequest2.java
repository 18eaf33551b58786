/*
 * Sends a receipt notification for one transaction request to the given phone number and email as
 * a GET with query parameters, routing the reply through SendReceiptCallback. attemptCount is
 * package-private state shared with that callback, which reads it to cap retries and resets it
 * when done.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.SendReceiptResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;

import java.util.HashMap;
import java.util.Map;

public class SendReceiptRequest2 extends ApiClient {
    private String authToken;
    private String transactionRequestId;
    private String phoneNumber;
    private String email;
    /**
     * Counts sends in the current retry chain: incremented in send, reset to 0 by the callback on
     * each final outcome.
     */
    int attemptCount;

    private static final String TAG = SendReceiptRequest2.class.getName();

    public SendReceiptRequest2(String authToken, String transactionRequestId, String phoneNumber,
                              String email) {
        super(SdkSettings.getBaseUrl(), "/notifications/v1/receipts");

        this.authToken = authToken;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.transactionRequestId = transactionRequestId;
        attemptCount=0;
    }

    /**
     * Each call rebuilds the adapter and sends a fresh call, which is how the callback's retries
     * reuse this object; the listener is passed along unchanged.
     */
    public void send(final SendReceiptListener listener) {
        if (SdkSettings.isTestMode()) {
            this.mockMode = true;
        }
        buildAdapter();

        ApiEndpoints.GetReceiptNotificationsApi api = getRestAdapter().create(ApiEndpoints.GetReceiptNotificationsApi.class);

        Map<String, String> params = new HashMap<String, String>();
        params.put("authToken", authToken);
        params.put("transactionId", "");
        params.put("transactionRequestId", transactionRequestId);
        // These values go into a query map that does not encode values, so phone and email are
        // placed in the URL as given.
        params.put("phoneNumber", phoneNumber);
        params.put("email", email);

        attemptCount++;
        api.getReceiptNotifications(params, new SendReceiptCallback(this, listener));
    }

    public interface SendReceiptListener {
        public void onSent(SendReceiptResponse response);

        public void onSendError(ErrorHolder error);
    }
}
