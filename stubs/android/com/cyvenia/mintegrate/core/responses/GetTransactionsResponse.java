// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.core.responses;

import java.util.ArrayList;
import java.util.List;

public class GetTransactionsResponse {
    private final List<TransactionSummary> transactionSummaries = new ArrayList<>();
    private int total;

    public List<TransactionSummary> getTransactionSummaries() { return transactionSummaries; }
    public int getTotal() { return total; }
    public void setTotal(int total) { this.total = total; }

    public static class TransactionSummary {
        private String amount;
        private String transactionRequestID;
        private String transactionDate;

        public String getAmount() { return amount; }
        public void setAmount(String amount) { this.amount = amount; }
        public String getTransactionRequestID() { return transactionRequestID; }
        public void setTransactionRequestID(String id) { this.transactionRequestID = id; }
        public String getTransactionDate() { return transactionDate; }
        public void setTransactionDate(String transactionDate) { this.transactionDate = transactionDate; }

        public enum PAYMENT_STATUS {PAYMENT_APPROVED, PAYMENT_PENDING_SIGNATURE}
    }
}
