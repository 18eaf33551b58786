// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.core.responses;

/** The outcome of a card payment, refund or void as the caller receives it. */
public class SubmitPaymentResponse extends BaseResponse {
    private Status transactionStatus;
    private String transactionRequestID;
    private String cardHolderName;
    private String applicationLabel;
    private String merchantTradingName;
    private boolean transactionRefund;
    private boolean transactionVoid;
    private CARD_SCHEMES cardScheme;
    private String transactionAmount;
    private String maskedPAN;
    private String transactionDate;
    private AccountType accountType;
    private String declineReason;
    private byte[] receiptData;

    public Status getTransactionStatus() { return transactionStatus; }
    public void setTransactionStatus(Status status) { this.transactionStatus = status; }
    public String getTransactionRequestID() { return transactionRequestID; }
    public void setTransactionRequestID(String id) { this.transactionRequestID = id; }
    public void setCardHolderName(String cardHolderName) { this.cardHolderName = cardHolderName; }
    public void setApplicationLabel(String applicationLabel) { this.applicationLabel = applicationLabel; }
    public void setMerchantTradingName(String name) { this.merchantTradingName = name; }
    public void setIsTransactionRefund(boolean refund) { this.transactionRefund = refund; }
    public void setIsTransactionVoid(boolean isVoid) { this.transactionVoid = isVoid; }
    public void setCardScheme(CARD_SCHEMES cardScheme) { this.cardScheme = cardScheme; }
    public void setTransactionAmount(String amount) { this.transactionAmount = amount; }
    public String getMaskedPAN() { return maskedPAN; }
    public void setMaskedPAN(String maskedPAN) { this.maskedPAN = maskedPAN; }
    public void setTransactionDate(String transactionDate) { this.transactionDate = transactionDate; }
    public void setAccountType(AccountType accountType) { this.accountType = accountType; }
    public String getDeclineReason() { return declineReason; }
    public void setDeclineReason(String declineReason) { this.declineReason = declineReason; }
    public void setReceiptData(byte[] receiptData) { this.receiptData = receiptData; }

    public enum Status {APPROVED, DECLINED, CANCELLED, PENDING}

    public enum CARD_SCHEMES {NONE, VISA, MASTERCARD, AMEX, UICC}

    public enum AccountType {CHEQUE, SAVING, CREDIT, CURRENT, CREDIT_LINE, DEFAULT}
}
