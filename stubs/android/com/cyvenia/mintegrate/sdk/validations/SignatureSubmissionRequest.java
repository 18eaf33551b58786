// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.sdk.validations;

import android.content.Context;

import com.cyvenia.mintegrate.core.responses.OnlineAuthResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.mime.TypedString;

/** Sends the card holder's signature for an authorised transaction; "200" confirms it. */
public class SignatureSubmissionRequest extends ApiClient {
    private final JSONObject body = new JSONObject();

    public SignatureSubmissionRequest(Context context) {
        super(SdkSettings.getPaymentsUrl(), "/payments/signatureConfirmation");
    }

    private void set(String key, String value) {
        try {
            body.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    public void setNetworkType(String networkType) { set("networkType", networkType); }
    public void setSignature(String signature) { set("signature", signature); }
    public void setTimeZone(String timeZone) { set("timezone", timeZone); }
    public void setTransactionReference(String reference) { set("transactionReference", reference); }
    public void setAuthToken(String authToken) { set("authToken", authToken); }
    public void setPosEntryType(String posEntryType) { set("posEntryType", posEntryType); }
    public void setEmvData(String emvData) { set("emvData", emvData); }

    public void submit(final PaymentAuthValidator.Listener listener) {
        buildAdapter();
        set("sdkVersion", "4.1.2.1cp");
        set("platformType", "Android");
        getRestAdapter().create(ApiEndpoints.PostSignatureConfirmationApi.class).confirmSignature(
                new TypedString(body.toString()), new Reply<>(new Reply.Sink<OnlineAuthResponse>() {
                    public void onSuccess(OnlineAuthResponse response) { listener.onOnlineAuthResponse(response); }

                    public void onError(ErrorHolder error) { listener.onOnlineAuthError(error); }
                }, 10001));
    }
}
