// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.core.requests;

import com.cyvenia.mintegrate.core.responses.GetTransactionsResponse;

public class GetTransactionDetailsRequest extends RequestBase {
    private GetTransactionsResponse.TransactionSummary transactionSummary;

    public GetTransactionsResponse.TransactionSummary getTransactionSummary() { return transactionSummary; }
    public void setTransactionSummary(GetTransactionsResponse.TransactionSummary summary) { this.transactionSummary = summary; }
}
