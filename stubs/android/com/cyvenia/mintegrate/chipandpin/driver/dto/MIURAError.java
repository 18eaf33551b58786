// Stand-in for the card-reader driver the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship.
package com.cyvenia.mintegrate.chipandpin.driver.dto;

import com.cyvenia.mintegrate.chipandpin.driver.response.MIURATransactionResponse.ReversalReason;

public class MIURAError {
    private int errorCode;
    private String errorMessage;
    private String secondGenCryptoEMV;
    private ReversalReason reversalReasonCode;

    public int getErrorCode() { return errorCode; }
    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
    public String getErrorMessage() { return errorMessage; }
    public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }
    public String getSecondGenCryptoEMV() { return secondGenCryptoEMV; }
    public void setSecondGenCryptoEMV(String emv) { this.secondGenCryptoEMV = emv; }
    public ReversalReason getReversalReasonCode() { return reversalReasonCode; }
    public void setReversalReasonCode(ReversalReason reason) { this.reversalReasonCode = reason; }
}
