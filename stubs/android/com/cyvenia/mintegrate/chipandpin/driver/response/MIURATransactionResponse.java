// Stand-in for the card-reader driver the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship.
package com.cyvenia.mintegrate.chipandpin.driver.response;

import com.cyvenia.mintegrate.chipandpin.driver.data.ResponseData;

/**
 * A card result as the reader reports it: RESULT (APPROVED, DECLINED, CANCELLED, PENDING),
 * 5A masked PAN, 9A date, 9F02 amount, TXN request id, ACC account, ENTRY (CHIP, CTLS, MSD),
 * CVM (PIN or SIGNATURE), GAC2 second cryptogram, REASON decline reason.
 */
public class MIURATransactionResponse {
    private final ResponseData data;

    public MIURATransactionResponse(ResponseData data) {
        this.data = data;
    }

    public AccountType getAccountType() {
        return data.get("ACC") == null ? null : AccountType.valueOf(data.get("ACC"));
    }

    public String getAmountAuthorized() { return data.get("9F02"); }
    public String getDeclineReason() { return data.get("REASON"); }
    public String getMaskedPan() { return data.get("5A"); }
    public String getSecondGenCrypto() { return data.get("GAC2"); }
    public String getTransactionDate() { return data.get("9A"); }
    public String getTransactionRequestId() { return data.get("TXN"); }
    public boolean isChipnPin() { return "CHIP".equals(data.get("ENTRY")); }
    public boolean isContactlessTransaction() { return "CTLS".equals(data.get("ENTRY")); }
    public boolean isContactlessMagStripeTransaction() { return "MSD".equals(data.get("ENTRY")); }
    public boolean isSignatureRequired() { return "SIGNATURE".equals(data.get("CVM")); }

    public MIURATransactionStatus getTransactionStatus() {
        String result = data.get("RESULT");
        return result == null ? MIURATransactionStatus.MIURA_TRANSACTION_PENDING
                : MIURATransactionStatus.valueOf("MIURA_TRANSACTION_" + result);
    }

    public enum AccountType {CHEQUE, SAVING, CREDIT, CURRENT, CREDIT_LINE, DEFAULT}

    public enum MIURATransactionStatus {
        MIURA_TRANSACTION_APPROVED, MIURA_TRANSACTION_CANCELLED, MIURA_TRANSACTION_DECLINED, MIURA_TRANSACTION_PENDING
    }

    /** Why a transaction is reversed, with the code sent to the server. */
    public enum ReversalReason {
        TERMINAL_ERROR(24), CUSTOMER_CANCELLED(28), PROCESSOR_TIMEOUT(33), MAC_VALIDATION_ERROR(34),
        CHIP_DECLINED(35), TERMINAL_DISCONNECTED(36), CUSTOMER_SIGNATURE_TIMEOUT(37);

        private final int code;

        ReversalReason(int code) { this.code = code; }

        public int getCode() { return code; }
    }

    public enum StatusCode {
        MAC_VALIDATION_ERROR(34), CHIP_DECLINED(35), CUSTOMER_SIGNATURE_TIMEOUT(37);

        private final int code;

        StatusCode(int code) { this.code = code; }

        public int getCode() { return code; }
    }

    public enum TransactionError {
        TERMINAL_DISCONNECTED(36);

        private final int errorCode;

        TransactionError(int errorCode) { this.errorCode = errorCode; }

        public int getErrorCode() { return errorCode; }
    }
}
