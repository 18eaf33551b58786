/*
 * Base for refund-style chip-and-pin submissions that adds a refundability check to the parent's
 * state processing. The constructor installs the refund callback and reads whether refunds are
 * enabled for the current region. When processState runs in global state 2, it skips the parent's
 * handling and asks a RefundChecker, with partial refund turned off, about the source transaction,
 * using the request's amount and auth token; the answer goes to a ChipAndPinResultHandler wrapping
 * this handler. In every other global state, processing goes to the parent.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import android.app.Activity;

import com.cyvenia.mintegrate.core.RefundCallback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.requests.GetTransactionDetailsRequest;
import com.cyvenia.mintegrate.core.requests.SubmitRequestBase;
import com.cyvenia.mintegrate.core.responses.GetTransactionsResponse;
import com.cyvenia.mintegrate.sdk.dto.RegionConfigs;
import com.cyvenia.mintegrate.sdk.refund.RefundChecker;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;

public abstract class RefundSubmitHandler extends ChipAndPinSubmitHandler {
    RefundCallback refundCallback;
    boolean refundEnabled;
    private SubmitRequestBase submitRequest;

    public RefundSubmitHandler(SubmitRequestBase submitRequest, RefundCallback refundCallback, Activity activity, Session session) {
        super(submitRequest, activity, session);
        this.refundEnabled = false;
        this.setCallback(refundCallback);
        this.submitRequest = submitRequest;
        this.refundCallback = refundCallback;
        // The initial false is replaced here by the config value for the running region.
        this.refundEnabled = RegionConfigs.getInstance().getConfig(SdkSettings.getRegion()).isRefundEnabled();
    }

    /**
     * Subclasses supply the ID of the transaction being refunded; it is sent as the summary's
     * transactionRequestID.
     */
    protected abstract String getSourceTransactionId();

    protected boolean isRefundEnabled() {
        return this.refundEnabled;
    }

    @Override
    public void processState(Object object) {
        if(this.getGlobalState() != 2) {
            super.processState(object);
        }
        else {
            this.checkRefundable();
        }
    }

    private void checkRefundable() {
        GetTransactionDetailsRequest transactionDetailsRequest = new GetTransactionDetailsRequest();
        GetTransactionsResponse.TransactionSummary transactionSummary = new GetTransactionsResponse.TransactionSummary();
        transactionSummary.setTransactionRequestID(this.getSourceTransactionId());
        transactionSummary.setAmount(this.submitRequest.getAmount());
        transactionDetailsRequest.setAuthToken(this.submitRequest.getAuthToken());
        transactionDetailsRequest.setTransactionSummary(transactionSummary);
        RefundChecker refundChecker = new RefundChecker(transactionDetailsRequest);
        refundChecker.setPartialRefund(false);
        refundChecker.requestRefundCheck(new ChipAndPinResultHandler(this));
    }
}
