// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.core.requests;

public class SendReceiptRequest extends RequestBase {
    private String transactionRequestId;
    private String sms;
    private String email;

    public String getTransactionRequestId() { return transactionRequestId; }
    public void setTransactionRequestId(String id) { this.transactionRequestId = id; }
    public String getSMS() { return sms; }
    public void setSMS(String sms) { this.sms = sms; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
}
