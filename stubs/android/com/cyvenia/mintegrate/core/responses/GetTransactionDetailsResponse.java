// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.core.responses;

import com.cyvenia.mintegrate.core.responses.GetTransactionsResponse.TransactionSummary.PAYMENT_STATUS;

/** An earlier transaction as the server reports it; amounts in whole cents. */
public class GetTransactionDetailsResponse extends BaseResponse {
    private boolean refundable;
    private boolean refund;
    private String transactionRequestID;
    private PAYMENT_STATUS paymentStatus;
    private String amount;
    private String refundedAmount;

    public boolean isRefundable() { return refundable; }
    public boolean isRefund() { return refund; }
    public String getTransactionRequestID() { return transactionRequestID; }
    public PAYMENT_STATUS getPaymentStatus() { return paymentStatus; }
    public String getAmount() { return amount; }
    public String getRefundedAmount() { return refundedAmount; }
}
