/*
 * Mutable holder for one card transaction's outcome and data: entry mode flags, approval state,
 * reversal reason, EMV and signature data, and merchant and card details. getPosEntryType is the
 * only derived value. Every other member just stores or returns a field, with no validation.
 */
package com.cyvenia.mintegrate.sdk.handlers;

/**
 * Holds transaction outcome flags plus card, signature and server details. offline is fixed at
 * construction and only affects the declined POS entry type.
 */
public class TransactionOptions {

    /**
     * All the boolean flags start false except enabled, which starts true. reversalReason starts
     * at 0 and every string starts as null.
     */
    private boolean chipAndPin = false;
    private boolean contactless = false;
    private boolean declined = false;
    private boolean approved = false;
    private int reversalReason;
    private String merchantSignatureImage;
    private String merchantTradingName;
    private boolean offline;
    private String secondGenEmvData;
    private String signature;
    private String emvData;
    private String transactionId;
    private String applicationLabel;
    private String cardHolderName;
    private boolean enabled = true;
    private String supplementaryEmvData;

    public TransactionOptions(boolean offline) {
        this.offline = offline;
    }

    /**
     * These accessors are package-private, unlike the rest.
     */
    String getTransactionId() {
        return transactionId;
    }

    void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    String getApplicationLabel() {
        return applicationLabel;
    }

    void setApplicationLabel(String applicationLabel) {
        this.applicationLabel = applicationLabel;
    }

    String getCardHolderName() {
        return cardHolderName;
    }

    void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getEmvData() {
        return emvData;
    }

    public void setEmvData(String emvData) {
        this.emvData = emvData;
    }

    /**
     * Setting chipAndPin has no effect on getPosEntryType while contactless is also set.
     */
    public void setChipAndPin(boolean chipAndPin) {
        this.chipAndPin = chipAndPin;
    }

    public boolean isChipAndPin() {
        return chipAndPin;
    }

    public boolean isContactless() {
        return contactless;
    }

    public void setContactless(boolean contactless) {
        this.contactless = contactless;
    }

    public boolean isDeclined() {
        return declined;
    }

    /**
     * Declined is independent of approved; nothing here stops both from being true.
     */
    public void setDeclined(boolean declined) {
        this.declined = declined;
    }

    public boolean isApproved() {
        return approved;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public int getReversalReason() {
        return reversalReason;
    }

    /**
     * Stored as given, with no range enforced.
     */
    public void setReversalReason(int reversalReason) {
        this.reversalReason = reversalReason;
    }

    public String getMerchantTradingName() {
        return merchantTradingName;
    }

    public void setMerchantTradingName(String merchantTradingName) {
        this.merchantTradingName = merchantTradingName;
    }


    /**
     * Priority is contactless, then chip and PIN, then declined. For example, contactless and chip
     * and PIN together give "005". A declined offline transaction gives "006". Approved is never
     * consulted, so approved and unflagged both give "003".
     */
    public String getPosEntryType() {
        // Two more cases: chip and PIN declined offline gives "004", because the chip check comes
        // first. Declined while online gives "003", the same as no flags at all.
        if (this.isContactless())
            return "005";
        if (this.isChipAndPin())
            return "004";
        if (this.isDeclined()) {
            if (offline)
                return "006";

            return "003";
        }
        return "003";
    }

    public String getMerchantSignatureImage() {
        return merchantSignatureImage;
    }

    public void setMerchantSignatureImage(String merchantSignatureImage) {
        this.merchantSignatureImage = merchantSignatureImage;
    }

    public String getSecondGenEmvData() {
        return secondGenEmvData;
    }

    public void setSecondGenEmvData(String secondGenEmvData) {
        this.secondGenEmvData = secondGenEmvData;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Nothing in this class reads enabled, including getPosEntryType.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getSupplementaryEmvData() {
        return supplementaryEmvData;
    }

    public void setSupplementaryEmvData(String supplementaryEmvData) {
        this.supplementaryEmvData = supplementaryEmvData;
    }

}
