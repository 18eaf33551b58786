// Stand-in for the card-reader driver the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship.
package com.cyvenia.mintegrate.chipandpin.driver.response;

public class MIURAApplicationSummary {
    private String applicationId;
    private String applicationLabel;

    public String getApplicationId() { return applicationId; }
    public void setApplicationId(String applicationId) { this.applicationId = applicationId; }
    public String getApplicationLabel() { return applicationLabel; }
    public void setApplicationLabel(String applicationLabel) { this.applicationLabel = applicationLabel; }
}
