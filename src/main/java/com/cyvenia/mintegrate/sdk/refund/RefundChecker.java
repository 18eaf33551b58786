/*
 * Checks whether a refund can be made against a transaction by fetching that transaction's current
 * details and passing them to RefundResponseHandler, which makes the decision and reports it
 * through the callback. The checker holds the original request, whose summary amount is the amount
 * to be refunded, and the partial-refund flag that the handler reads. Set the flag before calling
 * requestRefundCheck.
 */
package com.cyvenia.mintegrate.sdk.refund;

import com.cyvenia.mintegrate.core.requests.GetTransactionDetailsRequest;
import com.cyvenia.mintegrate.core.responses.GetTransactionDetailsResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.GetTransactionDetailsValidation;

public class RefundChecker {

    GetTransactionDetailsRequest request;
    // When set, only a refund of the full original amount is accepted
    private boolean partialRefund;

    public RefundChecker(GetTransactionDetailsRequest request) {
        this.request = request;
    }

    public boolean isPartialRefund() {
        return partialRefund;
    }

    public void setPartialRefund(boolean partialRefund) {
        this.partialRefund = partialRefund;
    }

    public void requestRefundCheck(final RefundCallback2 callback) {

        // The lookup request copies only the auth token and transaction summary, while the handler
        // later reads the requested amount from the stored request rather than from this copy.
        GetTransactionDetailsRequest transDetailRequest = new GetTransactionDetailsRequest();
        transDetailRequest.setAuthToken(request.getAuthToken());
        transDetailRequest.setTransactionSummary(request.getTransactionSummary());

        new GetTransactionDetailsValidation(transDetailRequest).execute(new RefundResponseHandler(this, callback));
    }

    public interface RefundCallback2 {
        /**
         * refundable is true only with a null error, and a failed lookup delivers a null response.
         */
        void onResult(GetTransactionDetailsResponse transactionDetailsResponse, boolean refundable, ErrorHolder error);
    }

}
