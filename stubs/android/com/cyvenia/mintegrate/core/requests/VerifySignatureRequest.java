// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.core.requests;

public class VerifySignatureRequest {
    private boolean cancelling;
    private String pin;
    private boolean lastAttempt;

    public boolean isCancelling() { return cancelling; }
    public void setCancelling(boolean cancelling) { this.cancelling = cancelling; }
    public String getPin() { return pin; }
    public void setPin(String pin) { this.pin = pin; }
    public boolean isLastAttempt() { return lastAttempt; }
    public void setLastAttempt(boolean lastAttempt) { this.lastAttempt = lastAttempt; }
}
