/*
 * Builds and sends a purchase or refund request through the same online authorization endpoint
 * interface as OnlineAuthRequest, without EMV or device data. The request path starts as null and
 * must be set through setRequestPath before submit, since buildAdapter signs it and submit strips
 * its first slash. submit builds a JSON body from amount, tokens, notes and location, adds the
 * reference and possibly a merchant signature image when referenceRequired is set, and posts it
 * with a PurchaseRefundCallback, which may call submit again after EOF failures.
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

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.mime.TypedString;

public class PurchaseRefundRequest extends ApiClient {


    protected static final String logTag = PurchaseRefundRequest.class.getSimpleName();

    private String amount;

    private String transactionToken;

    private String authToken;
    //Reference
    private String transactionReference;
    //Flag to handle if reference is required
    private static boolean referenceRequired = false;
    // Optional notes
    private String notes;

    private String merchantSignatureImage;

    public PurchaseRefundRequest() {
        super(SdkSettings.getPaymentsUrl(), null);
    }

    /**
     * @param amount transaction amount.
     */
    public void setAmount(String amount) {
        this.amount = amount;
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

    /**
     * @return transaction reference.
     */
    public String getTransactionReference() {
        return transactionReference;
    }

    /**
     * @return true if reference is required.
     */
    public static boolean isReferenceRequired() {
        return referenceRequired;
    }

    /**
     * Sets whether the transaction reference is sent with the request.
     *
     * @param referenceRequired
     */
    public static void setReferenceRequired(boolean referenceRequired) {
        // Writes the static flag, so it affects every instance, including ones already built.
        PurchaseRefundRequest.referenceRequired = referenceRequired;
    }

    /**
     * Sets the transaction reference sent when a reference is required.
     *
     * @param transactionReference
     */
    public void setTransactionReference(String transactionReference) {
        this.transactionReference = transactionReference;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getMerchantSignatureImage() {
        return merchantSignatureImage;
    }

    public void setMerchantSignatureImage(String merchantSignatureImage) {

        this.merchantSignatureImage = merchantSignatureImage;
    }

    private ApiEndpoints.PostOnlineAuthApi api;

    /**
     * @param listener returns the {@link OnlineAuthResponse}
     */
    public void submit(final PurchaseRefundListener listener) {

        // No network or test-mode check happens here; mockMode keeps its existing value.
        buildAdapter();
        api = getRestAdapter().create(ApiEndpoints.PostOnlineAuthApi.class);


        JSONObject object = new JSONObject();
        try {
            Location location = LocationHelper.getLastLocation();
            if (location != null) {
                object.put("longitude", location.getLongitude());
                object.put("latitude", location.getLatitude());
            } else {
                // Without a last known location both coordinates are the string "0".
                object.put("longitude", "0");
                object.put("latitude", "0");
            }
            object.put("transactionAmount", amount);
            object.put("timezone", TimeZone.getDefault().getID());
            object.put("transactionToken", getTransactionToken());
            object.put("authToken", getAuthToken());
            object.put("notes", getNotes());
            object.put("sdkVersion", "4.1.2.1cp");
            object.put("platformType", "Android");
            // Add the transaction reference when a reference is required
            if (isReferenceRequired()) {
                object.put("transactionReference", getTransactionReference());
                // The region config is looked up only when a reference is required, and the
                // signature image key is added only if that config enables it.
                TransactionConfig transactionConfig = RegionConfigs.getInstance().getConfig(SdkSettings.getRegion());
                if (transactionConfig.isMerchantSignatureImageEnabled())
                    object.put("merchantSignatureImage", getMerchantSignatureImage());

            }

        } catch (JSONException e) {
            // Reported as 10001 without sending or counting an attempt.
            e.printStackTrace();
            listener.onError(ErrorFactory.createError("", 0, 10001));
            return;
        }

        // Drops the first slash of the request path, which then goes to postOnlineAuth as its path
        // argument.
        String path = getRequestPath().replaceFirst("/", "");
        // Counted per send; PurchaseRefundCallback reads it to allow at most three sends.
        attempts++;
        TypedString body = new TypedString(object.toString());
        api.postOnlineAuth(path, body, new PurchaseRefundCallback(this, listener));
    }

    public interface PurchaseRefundListener {

        void onSuccess(OnlineAuthResponse object);

        void onError(ErrorHolder error);
    }

    /**
     * Reset to 0 by PurchaseRefundCallback on success or on a final failure.
     */
    int attempts = 0;
}
