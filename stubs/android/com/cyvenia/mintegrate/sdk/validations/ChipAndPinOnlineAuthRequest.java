// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.sdk.validations;

import org.json.JSONException;
import org.json.JSONObject;

/** Online authorisation of a card purchase, with the tip when tipping is on. */
public class ChipAndPinOnlineAuthRequest extends OnlineAuthRequest {
    private boolean tippingEnabled;
    private String tipAmount;

    public ChipAndPinOnlineAuthRequest() {
        super("/payments/submitPurchase/v3");
    }

    public void setTippingEnabled(boolean tippingEnabled) {
        this.tippingEnabled = tippingEnabled;
    }

    public void setTipAmount(String tipAmount) {
        this.tipAmount = tipAmount;
    }

    @Override
    protected JSONObject buildPayload() {
        JSONObject payload = super.buildPayload();
        try {
            if (payload != null) payload.put("tippingEnabled", tippingEnabled).put("tipAmount", tipAmount)
                    .put("surchargeAmount", getCode());
            return payload;
        } catch (JSONException e) {
            return null;
        }
    }
}
