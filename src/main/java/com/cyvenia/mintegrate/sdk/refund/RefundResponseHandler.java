/*
 * Turns a transaction-details lookup into a refund decision for RefundChecker's callback, which is
 * invoked once for each lookup outcome. The checks run in order: the transaction must be flagged
 * refundable, must not itself be a refund, must have a request ID and must be approved or pending
 * signature, and then its amounts are compared as integers. A failed lookup, an unparseable amount
 * or any failed check is reported with refundable false and an external error code. Only passing
 * every check yields true with a null error.
 */
package com.cyvenia.mintegrate.sdk.refund;

import com.cyvenia.mintegrate.core.responses.GetTransactionDetailsResponse;
import com.cyvenia.mintegrate.core.responses.GetTransactionsResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.GetTransactionDetailsValidation;

class RefundResponseHandler implements GetTransactionDetailsValidation.Callback {
    private static final int GENERIC_ERROR = 10001;
    private static final int REFUND_UNAVAILABLE = 10019;
    private static final int REFUND_EXCEEDS_PURCHASE_AMOUNT = 10020;
    private static final int REFUND_FULLY_REFUNDED = 10022;
    private static final int TRANSACTION_NOT_REFUNDABLE = 10029;
    private static final int REFUND_PARTIAL_REFUND_NOT_SUPPORTED = 10033;

    final RefundChecker checker;
    final RefundChecker.RefundCallback2 callback;

    RefundResponseHandler(RefundChecker checker, RefundChecker.RefundCallback2 callback) {
        this.checker = checker;
        this.callback = callback;
    }

    @Override
    public void onSuccess(final GetTransactionDetailsResponse response) {
        ErrorHolder error = new ErrorHolder();

        if (!response.isRefundable()) {
            error.setExternalError(TRANSACTION_NOT_REFUNDABLE);
            callback.onResult(response, false, error);
            return;
        }

        // A refund transaction, an empty request ID, or any payment status other than approved or
        // pending signature all give REFUND_UNAVAILABLE.
        if (response.isRefund() || response.getTransactionRequestID().isEmpty() || (!(response.getPaymentStatus() == GetTransactionsResponse.TransactionSummary.PAYMENT_STATUS.PAYMENT_APPROVED ||
                response.getPaymentStatus() == GetTransactionsResponse.TransactionSummary.PAYMENT_STATUS.PAYMENT_PENDING_SIGNATURE))) {
            error.setExternalError(REFUND_UNAVAILABLE);
            callback.onResult(response, false, error);
            return;
        }

        try {

            // Amounts become whole numbers by deleting every dot and comma, so "12.50" becomes
            // 1250 and "1,234.56" becomes 123456. The original, refunded and requested amounts
            // must therefore be written with the same number of decimal places for the comparisons
            // below to hold.
            int originalAmount = Integer.valueOf(response.getAmount().replaceAll("\\.", "").replaceAll("\\,", "").replaceAll("\\.", "").replaceAll("\\,", ""));

            String refundedAmount =  response.getRefundedAmount();
            int amountRefunded = 0;
            // A null or empty refunded amount counts as nothing refunded so far.
            if(refundedAmount != null && !refundedAmount.isEmpty()) {
                 amountRefunded = Integer.valueOf(refundedAmount.replaceAll("\\.", "").replaceAll("\\,", ""));
            }

            // The requested amount comes from the checker's original request summary, not from the
            // looked-up transaction.
            int amountRequested = Integer.valueOf(checker.request.getTransactionSummary().getAmount().replaceAll("\\.", "").replaceAll("\\,", ""));

            // Indicates txn is already fully refunded (with either a partial or full refund)

            /**
             * Amount to be refunded should not exceed the remaining balance of the amount
             */
            if (amountRefunded >= originalAmount) {
                error.setExternalError(REFUND_FULLY_REFUNDED);
                callback.onResult(response, false, error);

            } else if (amountRefunded + amountRequested > originalAmount) {
                // For example, with an original amount of 1000 and 400 already refunded, a request
                // of 700 gives 1100 > 1000 and is rejected here, while a request of 600 passes.
                error.setExternalError(REFUND_EXCEEDS_PURCHASE_AMOUNT);
                callback.onResult(response, false, error);

            } else {

                // With the flag set, any amount other than the full original is rejected, even one
                // that fits the remaining balance. Because an earlier refund plus the full amount
                // always exceeds the original, only transactions with nothing yet refunded can
                // pass.
                if (checker.isPartialRefund() && amountRequested != originalAmount) {
                    error.setExternalError(REFUND_PARTIAL_REFUND_NOT_SUPPORTED);
                    callback.onResult(response, false, error);
                }
                else {
                    callback.onResult(response, true, null);
                }
            }

        } catch (NumberFormatException e) {
            // Any of the three parses failing, including on an empty original or requested amount,
            // ends here with the parser's message kept as the internal message.
            error.setExternalError(GENERIC_ERROR);
            error.setInternalErrorMessage(e.getMessage());
            callback.onResult(response, false, error);
        }

    }

    @Override
    public void onError(final ErrorHolder errorHolder) {
        // The incoming error holder is reused with its external code overwritten, and no response
        // is passed on.
        errorHolder.setExternalError(REFUND_UNAVAILABLE);
        callback.onResult(null, false, errorHolder);
    }
}
