// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.core.requests;

public class SubmitVoidRequest extends SubmitRequestBase {
    private String voidSourceTransactionRequestId;

    public String getVoidSourceTransactionRequestId() { return voidSourceTransactionRequestId; }
    public void setVoidSourceTransactionRequestId(String id) { this.voidSourceTransactionRequestId = id; }
}
