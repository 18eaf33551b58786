/*
 * Builds an online-authorization request for a refund, adding the transaction reference and, when
 * the region's config requires it, a merchant signature image to OnlineAuthRequest's payload. The
 * request path starts as the refund endpoint and switches to the void endpoint once
 * setVoidAllowed(true) is called.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.models.TransactionConfig;
import com.cyvenia.mintegrate.sdk.dto.RegionConfigs;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;

import org.json.JSONObject;

public class SubmitRefundRequest2 extends OnlineAuthRequest {

    private String transactionReference;
    /**
     * Only stored and read back; the path depends on voidAllowed alone.
     */
    private boolean voidRequested = false;
    private boolean voidAllowed = false;
    private boolean signatureRequired;
    private String merchantSignatureImage;

    public SubmitRefundRequest2() {
        super("/payments/submitRefund/v3");
        if(voidAllowed) {
            setRequestPath("/payments/submitVoid");
        }
        // The config is looked up by region once, at construction. A missing config means no
        // signature is sent, and later config changes do not affect this request.
        TransactionConfig config = RegionConfigs.getInstance().getConfig(SdkSettings.getRegion());

        signatureRequired = (config != null && config.isMerchantSignatureRequired());
    }

    public boolean isVoidRequested() {
        return voidRequested;
    }

    public void setVoidRequested(boolean voidRequested) {
        this.voidRequested = voidRequested;
    }

    public void setVoidAllowed(boolean voidAllowed) {
        this.voidAllowed = voidAllowed;
        // The switch is one-way: passing false afterwards leaves the void path in place.
        if(voidAllowed) {
            setRequestPath("/payments/submitVoid");
        }
    }

    public String getMerchantSignatureImage() {
        return merchantSignatureImage;
    }

    public void setMerchantSignatureImage(String merchantSignatureImage) {
        this.merchantSignatureImage = merchantSignatureImage;
    }

    public String getTransactionReference() {
        return transactionReference;
    }

    public void setTransactionReference(String txRef) {
        this.transactionReference = txRef;
    }

    @Override
    protected JSONObject buildPayload() {
        // Starts from the parent's payload, so the refund keys are added alongside its fields.
        JSONObject parameters = super.buildPayload();

        try {
            parameters.put("transactionReference", getTransactionReference());
            // With org.json, putting a null value removes the key, so a null reference or image is
            // left out. Any exception while adding makes the method return null rather than a
            // partial payload.
            if(signatureRequired){
                parameters.put("merchantSignatureImage", getMerchantSignatureImage());
            }
        } catch (Exception ex) {
            return null;
        }
        return parameters;
    }
}
