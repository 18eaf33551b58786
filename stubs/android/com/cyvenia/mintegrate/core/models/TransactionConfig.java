// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.core.models;

import java.util.ArrayList;

/**
 * One region's settings, filled by RegionConfigs. Values RegionConfigs never sets keep their
 * defaults: no contactless, EFTPOS, PIN bypass, fallback, offline mode or device activation.
 */
public class TransactionConfig {
    private String host;
    private String partnerName;
    private int timeout;
    private boolean purchaseEnabled;
    private boolean refundEnabled;
    private String description;
    private boolean tipEnabled;
    private boolean signatureEnabled;
    private String currencyCode;
    private boolean receiptEnabled;
    private boolean cashoutEnabled;
    private boolean surchargeEnabled;
    private boolean pinBypassEnabled;
    private boolean voidEnabled;
    private ArrayList<String> aids = new ArrayList<>();
    private String resellerId = "";
    private String countryCode = "";

    public void setHost(String host) { this.host = host; }
    public void setPartnerName(String partnerName) { this.partnerName = partnerName; }
    public void setTimeout(int timeout) { this.timeout = timeout; }
    public int getTimeout() { return timeout; }
    public void setPurchaseEnabled(boolean purchaseEnabled) { this.purchaseEnabled = purchaseEnabled; }
    public void setRefundEnabled(boolean refundEnabled) { this.refundEnabled = refundEnabled; }
    public boolean isRefundEnabled() { return refundEnabled; }
    public void setDescription(String description) { this.description = description; }
    public void setTipEnabled(boolean tipEnabled) { this.tipEnabled = tipEnabled; }
    public void setSignatureEnabled(boolean signatureEnabled) { this.signatureEnabled = signatureEnabled; }
    public void setCurrencyCode(String currencyCode) { this.currencyCode = currencyCode; }
    public void setReceiptEnabled(boolean receiptEnabled) { this.receiptEnabled = receiptEnabled; }
    public void setCashoutEnabled(boolean cashoutEnabled) { this.cashoutEnabled = cashoutEnabled; }
    public void setSurchargeEnabled(boolean surchargeEnabled) { this.surchargeEnabled = surchargeEnabled; }
    public void setPinBypassEnabled(boolean pinBypassEnabled) { this.pinBypassEnabled = pinBypassEnabled; }
    public boolean isPinBypassSupported() { return pinBypassEnabled; }
    public void setVoidEnabled(boolean voidEnabled) { this.voidEnabled = voidEnabled; }
    public void setAids(ArrayList<String> aids) { this.aids = aids; }
    public ArrayList<String> getPureEftposAids() { return aids; }
    public String getIntegratorName() { return partnerName; }
    public String getResellerId() { return resellerId; }
    public String getCountryCode() { return countryCode; }
    public boolean isMerchantSignatureImageEnabled() { return signatureEnabled; }
    public boolean isMerchantSignatureRequired() { return false; }
    public boolean isContactlessSupported() { return false; }
    public boolean isEftposSupported() { return false; }
    public boolean isFallbackAllowed() { return false; }
    public boolean isForceOnlinePinForCredit() { return false; }
    public boolean isOfflineEnabled() { return false; }
    public boolean isSkipReaderSettings() { return false; }
    public boolean isDeviceActivationEnabled() { return false; }
    public boolean isSettingsRequired() { return false; }
}
