/*
 * Submits a void through the refund submission flow. It reuses RefundSubmitHandler and changes
 * only two things: the online authorisation request and the source transaction ID. Both come from
 * the void request's source transaction request ID.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import android.app.Activity;

import com.cyvenia.mintegrate.core.RefundCallback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.core.requests.SubmitVoidRequest;
import com.cyvenia.mintegrate.sdk.validations.OnlineAuthRequest;

public class SubmitVoidHandler extends RefundSubmitHandler {

    private static final String TAG = "SubmitVoidHandler";
    private SubmitVoidRequest voidRequest;

    public SubmitVoidHandler(SubmitVoidRequest request, RefundCallback callback, Session session, Activity activity)
            throws MintegrateException {

        super(request, callback, activity, session);
        setCallback(callback);
        initialize(activity, request, callback);
        // createOnlineAuthRequest and getSourceTransactionId both read voidRequest, which is
        // assigned only at the end of this constructor.
        voidRequest = request;
    }

    @Override
    protected OnlineAuthRequest createOnlineAuthRequest() {
        com.cyvenia.mintegrate.sdk.validations.SubmitRefundRequest2 validationRequest = new com.cyvenia.mintegrate.sdk.validations.SubmitRefundRequest2();
        // Marks the request as void-allowed, and points the transaction reference at the
        // transaction being voided.
        validationRequest.setVoidAllowed(true);
        validationRequest.setTransactionReference(voidRequest.getVoidSourceTransactionRequestId());
        // The merchant signature image is attached only when isRefundEnabled() returns true.
        if (isRefundEnabled()) {
            validationRequest.setMerchantSignatureImage(transactionData.getMerchantSignatureImage());
        }
        return validationRequest;
    }

    @Override
    protected String getSourceTransactionId() {
        return voidRequest.getVoidSourceTransactionRequestId();
    }
}
