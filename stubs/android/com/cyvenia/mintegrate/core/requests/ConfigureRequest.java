// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.core.requests;

public class ConfigureRequest {
    private String signatureVerificationPIN;
    private Boolean enableSignatureVerification;

    public String getSignatureVerificationPIN() { return signatureVerificationPIN; }
    public void setSignatureVerificationPIN(String pin) { this.signatureVerificationPIN = pin; }
    public Boolean isEnableSignatureVerification() { return enableSignatureVerification; }
    public void setEnableSignatureVerification(Boolean enable) { this.enableSignatureVerification = enable; }
}
