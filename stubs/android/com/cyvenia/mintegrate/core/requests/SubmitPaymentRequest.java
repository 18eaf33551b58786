// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.core.requests;

public class SubmitPaymentRequest extends SubmitRequestBase {
    private boolean tippingEnabled;
    private String surchargeAmount;
    private String tipAmount;

    public boolean isTippingEnabled() { return tippingEnabled; }
    public void setTippingEnabled(boolean tippingEnabled) { this.tippingEnabled = tippingEnabled; }
    public String getSurchargeAmount() { return surchargeAmount; }
    public void setSurchargeAmount(String surchargeAmount) { this.surchargeAmount = surchargeAmount; }
    public String getTipAmount() { return tipAmount; }
    public void setTipAmount(String tipAmount) { this.tipAmount = tipAmount; }
}
