// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.core.responses;

public class TippingResponse extends AddOnFeatureResponse {
    private TippingState tippingState;
    private String tipAmount;

    public TippingState getTippingState() { return tippingState; }
    public void setTippingState(TippingState tippingState) { this.tippingState = tippingState; }
    public String getTipAmount() { return tipAmount; }
    public void setTipAmount(String tipAmount) { this.tipAmount = tipAmount; }

    public enum TippingState {WaitForTipping, Complete}
}
