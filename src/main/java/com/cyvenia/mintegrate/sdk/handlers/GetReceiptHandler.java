/*
 * Fetches a user's receipt in two asynchronous stages driven by the state field. From Initial,
 * processState runs an access check for SEND_RECEIPT; ReceiptValidationCallback, on a 200
 * response, sets LoadReceiptData and calls processState again, which configures a
 * UserReceiptService from the request and asks for the receipt. ReceiptDataCallback then decodes
 * it and completes the caller's callback. Cancel returns the state to Initial and stops a fetch in
 * flight, and destroy also drops the callback.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.ResponseCallback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.core.handler.RequestHandler;
import com.cyvenia.mintegrate.core.requests.GetReceiptRequest;
import com.cyvenia.mintegrate.core.responses.GetReceiptResponse;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;
import com.cyvenia.mintegrate.sdk.validations.AccessValidator;
import com.cyvenia.mintegrate.sdk.validations.UserReceiptService;

public class GetReceiptHandler implements RequestHandler {
    private static final String TAG = "GetReceiptHandler";
    ResponseCallback callback;
    Session session;
    /**
     * Package-private so ReceiptValidationCallback can advance it from Initial to LoadReceiptData.
     */
    ReceiptState state = ReceiptState.Initial;
    private GetReceiptRequest request;
    private UserReceiptService receiptLoader;

    public GetReceiptHandler(GetReceiptRequest request, ResponseCallback<GetReceiptResponse> callback, Session session)
            throws MintegrateException {
        this.callback = callback;
        this.request = request;
        this.session = session;

        validateParams(request, callback);
    }

    @Override
    public void processState(Object param) {

        switch (state) {
            case Initial:
                startValidation();
                break;

            case LoadReceiptData:
                loadReceiptData();
                break;

            default:
                break;
        }

    }


    @Override
    public void cancel() {
        // Back in Initial, a later processState starts again with the access check rather than the
        // fetch.
        this.state = ReceiptState.Initial;
        if (receiptLoader != null) {
            receiptLoader.cancel();
        }
    }

    @Override
    public void destroy() {

        cancel();
        callback = null;
    }

    @Override
    public void onForeground() {

    }

    @Override
    public void onBackground() {
    }

    private void startValidation() {
        // The validator is a local and is not kept, so cancel cannot stop this check and its
        // callback can still advance the state.
        AccessValidator accessChecker = new AccessValidator(SdkSettings.getAppContext().getPackageName(), "SEND_RECEIPT");


        accessChecker.validate(new ReceiptValidationCallback(this));
    }

    private void loadReceiptData() {
        receiptLoader = new UserReceiptService();
        receiptLoader.setAuthToken(this.request.getAuthToken());
        receiptLoader.setTransactionId(this.request.getTransactionRequestId());
        receiptLoader.setPrinterModel(this.request.getPrinterModel());
        receiptLoader.setAcceptImageType(this.request.getImageType());
        // Bank copy is always off for this handler.
        receiptLoader.setBankCopy(false);

        // The callback gets this handler so it can read the caller's callback and session when the
        // fetch returns.
        receiptLoader.fetchUserReceipt(new ReceiptDataCallback(GetReceiptHandler.this));
    }

    @Override
    public void validateParams(Object... params)
            throws MintegrateException {
        for (Object param : params) {
            if (param == null) {
                throw new MintegrateException("Object passed to Mintegrate SDK is null");
            }
        }
    }

    protected enum ReceiptState {
        Initial, LoadReceiptData;

        public static ReceiptState fromString(String name) {
            return ReceiptState.valueOf(ReceiptState.class, name);
        }

        public static ReceiptState[] copyOfValues() {
            return values().clone();
        }
    }

}
