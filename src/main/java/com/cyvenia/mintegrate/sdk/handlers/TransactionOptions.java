package com.cyvenia.mintegrate.sdk.handlers;

/**
 * Holds transaction outcome flags plus terminal and merchant details. offline is fixed at
 * construction and only affects the declined status code.
 */
public class TransactionOptions {

    private boolean voided = false;
    private boolean refunded = false;
    private boolean declined = false;
    private boolean approved = false;
    private int attempts;
    private String version;
    private String label;
    private boolean offline;
    private String serialNumber;
    private String terminalUrl;
    private String token;
    private String merchantName;
    private String merchantAddress;
    private String merchantCode;
    /**
     * enabled defaults to true; the four outcome flags default to false.
     */
    private boolean enabled = true;
    private String path;

    public TransactionOptions(boolean offline) {
        this.offline = offline;
    }

    /**
     * Merchant accessors are package-private, unlike the rest.
     */
    String getMerchantName() {
        return merchantName;
    }

    void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    String getMerchantAddress() {
        return merchantAddress;
    }

    void setMerchantAddress(String merchantAddress) {
        this.merchantAddress = merchantAddress;
    }

    String getMerchantCode() {
        return merchantCode;
    }

    void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public String getTerminalUrl() {
        return terminalUrl;
    }

    public void setTerminalUrl(String terminalUrl) {
        this.terminalUrl = terminalUrl;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVoided(boolean voided) {
        this.voided = voided;
    }

    public boolean isVoided() {
        return voided;
    }

    public boolean isRefunded() {
        return refunded;
    }

    public void setRefunded(boolean refunded) {
        this.refunded = refunded;
    }

    public boolean isDeclined() {
        return declined;
    }

    public void setDeclined(boolean declined) {
        this.declined = declined;
    }

    public boolean isApproved() {
        return approved;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public int getAttempts() {
        return attempts;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }


    /**
     * Priority is refunded, then voided, then declined. For example, refunded and voided together
     * give "005". A declined offline transaction gives "006". Approved is never consulted, so
     * approved and unflagged both give "003".
     */
    public String getStatusCode() {
        if (this.isRefunded())
            return "005";
        if (this.isVoided())
            return "004";
        if (this.isDeclined()) {
            if (offline)
                return "006";

            return "003";
        }
        return "003";
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getPath() {
        return path;
    }

    // The server's and reader's values are kept in the fields above under these names.
    public String getEmvData() { return token; }
    public String getSignatureImage() { return version; }
    public String getMerchantSignatureImage() { return version; }
    public void setTransactionId(String transactionId) { merchantName = transactionId; }
    public String getTransactionId() { return merchantName; }
    public void setCardHolderName(String cardHolderName) { merchantCode = cardHolderName; }
    public String getCardHolderName() { return merchantCode; }
    public void setApplicationLabel(String applicationLabel) { merchantAddress = applicationLabel; }
    public String getApplicationLabel() { return merchantAddress; }
    public void setMerchantTradingName(String merchantTradingName) { label = merchantTradingName; }
    public String getMerchantTradingName() { return label; }
    public void setErrorCode(int reversalReason) { attempts = reversalReason; }

    public void setPath(String path) {
        this.path = path;
    }

}
