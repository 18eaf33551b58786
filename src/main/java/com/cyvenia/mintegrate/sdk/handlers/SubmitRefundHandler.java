/*
 * Specialises the refund submit flow for a refund against an earlier transaction. The base class
 * runs the flow and calls createOnlineAuthRequest to build the online request. Here that request
 * is marked as a void and refers to the source transaction. getSourceTransactionId gives the base
 * class that same source id.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import android.app.Activity;

import com.cyvenia.mintegrate.core.RefundCallback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.core.requests.SubmitRefundRequest;
import com.cyvenia.mintegrate.sdk.validations.OnlineAuthRequest;
import com.cyvenia.mintegrate.sdk.validations.SubmitRefundRequest2;

public class SubmitRefundHandler extends RefundSubmitHandler {
    private static final String TAG = "SubmitRefundHandler";
    private RefundCallback callback;
    private SubmitRefundRequest request;

    public SubmitRefundHandler(final SubmitRefundRequest submitRefundRequest,
            final RefundCallback refundCallback, final Session session,
            final Activity activity) throws MintegrateException {
        super(submitRefundRequest, refundCallback, activity, session);
        this.initialize(activity, submitRefundRequest, refundCallback);
        this.callback = refundCallback;
        this.request = submitRefundRequest;
    }

    @Override
    protected OnlineAuthRequest createOnlineAuthRequest() {
        SubmitRefundRequest2 req = new SubmitRefundRequest2();
        // Every request built here is marked as a void request.
        req.setVoidRequested(true);
        // This is the same id that getSourceTransactionId returns.
        req.setTransactionReference(this.request.getRefundSourceTransactionRequestId());

        // The signature image is attached only when isRefundEnabled returns true.
        if (this.isRefundEnabled()) {
            req.setMerchantSignatureImage(this.transactionData.getMerchantSignatureImage());
        }

        return req;
    }

    @Override
    protected String getSourceTransactionId() {
        return this.request.getRefundSourceTransactionRequestId();
    }
}
