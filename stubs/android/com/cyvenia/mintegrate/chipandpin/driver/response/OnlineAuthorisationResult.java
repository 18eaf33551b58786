// Stand-in for the card-reader driver the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship.
package com.cyvenia.mintegrate.chipandpin.driver.response;

/** The server's authorisation as handed back to the reader to finish the card. */
public class OnlineAuthorisationResult {
    private boolean error;
    private int responseCode;
    private String transactionId;
    private String data;
    private String errorMessage;
    private MIURATransactionResponse.MIURATransactionStatus status;

    public boolean isError() { return error; }
    public void setError(boolean error) { this.error = error; }
    public int getResponseCode() { return responseCode; }
    public void setResponseCode(int responseCode) { this.responseCode = responseCode; }
    public String getTransactionId() { return transactionId; }
    public void setTransactionId(String transactionId) { this.transactionId = transactionId; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
    public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }
    public MIURATransactionResponse.MIURATransactionStatus getStatus() { return status; }
    public void setStatus(MIURATransactionResponse.MIURATransactionStatus status) { this.status = status; }
}
