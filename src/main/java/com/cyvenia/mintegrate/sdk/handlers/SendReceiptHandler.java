/*
 * Sends a transaction receipt as a small state machine stepped by advance. From Initial it asks
 * the access control service to validate the "SEND_RECEIPT" action. SendReceiptValidationListener
 * then sets WaitingForSendingReceipt and advances, which sends the receipt.
 * SendReceiptResultListener sets Completed and advances once more, which reports completion to the
 * callback. The listeners read and write the package-private session, callback and state fields
 * directly.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.DefaultCallback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.core.handlers.RequestHandler;
import com.cyvenia.mintegrate.core.requests.SendReceiptRequest;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;
import com.cyvenia.mintegrate.sdk.validations.SendReceiptRequest2;
import com.cyvenia.mintegrate.sdk.validations.ValidationRequest;

public class SendReceiptHandler implements RequestHandler {
    private static final String TAG = "SendReceiptHandler";
    /**
     * This is only set once sendReceipt has run, which is why reset checks it for null before
     * cancelling it.
     */
    private SendReceiptRequest2 receiptValidation;
    private SendReceiptRequest request;
    Session session;
    DefaultCallback callback;
    SendReceiptState state;

    public SendReceiptHandler(final SendReceiptRequest SendReceiptRequest, final DefaultCallback callback,
            final Session session) throws MintegrateException {
        this.state = SendReceiptState.Initial;
        this.callback = callback;
        this.request = SendReceiptRequest;
        this.session = session;
        // The fields are assigned first. A null request or callback then makes the constructor
        // throw MintegrateException.
        this.checkArguments(SendReceiptRequest, callback);
    }

    @Override
    public void advance(Object object) {
        switch (this.state) {
            case Initial:
                new ValidationRequest(SdkSettings.getAppContext().getPackageName(),
                        "SEND_RECEIPT").validate(new SendReceiptValidationListener(this));
                break;
            case WaitingForSendingReceipt:
                this.sendReceipt();
                break;
            case Completed:
                this.callback.onCompletion(this.session);
                break;
            default:
                break;
        }
    }

    @Override
    public void reset() {
        this.state = SendReceiptState.Initial;
        if (receiptValidation != null) {
            this.receiptValidation.cancel();
        }
    }

    @Override
    public void cancel() {
        this.reset();
        // Clearing the callback makes SendReceiptResultListener ignore a send result that arrives
        // later.
        this.callback = null;
    }

    @Override
    public void destroy() {
        this.cancel();
    }

    private void sendReceipt() {
        // Each call builds a new send request from the auth token, transaction request id, SMS and
        // email values held by the request.
        this.receiptValidation = new SendReceiptRequest2(
                this.request.getAuthToken(), this.request.getTransactionRequestId(), this.request.getSMS(),
                this.request.getEmail());
        this.receiptValidation.send(new SendReceiptResultListener(this));
    }

    @Override
    public void checkArguments(final Object... args) throws MintegrateException {
        for (final Object arg : args) {
            if (arg == null) {
                throw new MintegrateException("Object passed to Mintegrate SDK is null");
            }
        }
    }

    protected enum SendReceiptState {
        Initial,
        WaitingForSendingReceipt,
        /**
         * advance has no case for this state, so advancing while in it does nothing.
         */
        WaitingForPrinterSelection,
        Completed;

        public static SendReceiptState fromName(String name) {
            return Enum.valueOf(SendReceiptState.class, name);
        }

        public static SendReceiptState[] getValues() {
            return values().clone();
        }
    }

    @Override
    public void release() {}
}
