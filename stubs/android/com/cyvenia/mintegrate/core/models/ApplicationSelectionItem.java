// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.core.models;

public class ApplicationSelectionItem {
    private String aidICC;
    private String applicationLabel;

    public String getAidICC() { return aidICC; }
    public void setAidICC(String aidICC) { this.aidICC = aidICC; }
    public String getApplicationLabel() { return applicationLabel; }
    public void setApplicationLabel(String applicationLabel) { this.applicationLabel = applicationLabel; }
}
