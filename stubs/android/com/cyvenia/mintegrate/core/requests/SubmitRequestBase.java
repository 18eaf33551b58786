// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.core.requests;

import com.cyvenia.mintegrate.core.CardDetectionModeController.CARD_DETECTION_MODE;

import java.util.HashMap;

/** Amount in whole cents as a string, e.g. "1234" for 12.34. */
public class SubmitRequestBase extends RequestBase {
    private String amount;
    private CARD_DETECTION_MODE cardDetectionMode;
    private final HashMap<String, String> externalData = new HashMap<>();
    private String notes;
    private String gstDescription;
    private boolean signOnPaper;

    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public CARD_DETECTION_MODE getCardDetectionMode() { return cardDetectionMode; }
    public void setCardDetectionMode(CARD_DETECTION_MODE mode) { this.cardDetectionMode = mode; }
    public HashMap<String, String> getExternalData() { return externalData; }
    public String getNotes() { return notes; }
    public void setNotes(String notes) { this.notes = notes; }
    public String getGSTDescription() { return gstDescription; }
    public boolean isSignOnPaper() { return signOnPaper; }
    public void setSignOnPaper(boolean signOnPaper) { this.signOnPaper = signOnPaper; }
}
