// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.core.responses;

import java.util.List;

public class TransactionsResponse extends BaseResponse {
    private List<GetTransactionsResponse.TransactionSummary> transactionList;
    private int total;

    public List<GetTransactionsResponse.TransactionSummary> getTransactionList() { return transactionList; }
    public int getTotal() { return total; }
}
