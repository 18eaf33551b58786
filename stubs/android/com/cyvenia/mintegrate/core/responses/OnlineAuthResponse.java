// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.core.responses;

/** data is the issuer's answer as EMV tags in hex, handed to the reader to finish the card. */
public class OnlineAuthResponse extends BaseResponse {
    private String transactionId;
    private String cardHolderName;
    private String applicationLabel;
    private String merchantTradingName;
    private String data;
    private String status;

    public String getTransactionId() { return transactionId; }
    public String getCardHolderName() { return cardHolderName; }
    public String getApplicationLabel() { return applicationLabel; }
    public String getMerchantTradingName() { return merchantTradingName; }
    public String getData() { return data; }
    public String getStatus() { return status; }
}
