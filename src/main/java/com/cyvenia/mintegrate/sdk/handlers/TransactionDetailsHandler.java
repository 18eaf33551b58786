/*
 * Runs a get-transaction-details request as a small state machine. Initial starts an
 * access-control check, whose callback moves to WaitingForTransactionDetail and calls processState
 * again. That step sets Completed and starts the details lookup. The lookup's callback stores the
 * response and calls processState once more to deliver it. Errors from either step are posted by
 * the callbacks, not here.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.ResponseCallback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.base.RequestHandler;
import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.core.requests.GetTransactionDetailsRequest;
import com.cyvenia.mintegrate.core.responses.GetTransactionDetailsResponse;
import com.cyvenia.mintegrate.sdk.utils.NetworkChecker;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;
import com.cyvenia.mintegrate.sdk.validations.AccessControlValidation;

public class TransactionDetailsHandler implements
        RequestHandler {

    private static final String TAG = "TransactionDetails";
    /**
     * Package-visible so that the callbacks can advance it.
     */
    RequestState state = RequestState.Initial;
    ResponseCallback<GetTransactionDetailsResponse> callback;
    Session session;
    GetTransactionDetailsResponse response;
    private GetTransactionDetailsRequest request;
    private com.cyvenia.mintegrate.sdk.validations.TransactionDetailsValidation transactionDetailsValidation;

    public TransactionDetailsHandler(GetTransactionDetailsRequest request, ResponseCallback<GetTransactionDetailsResponse> callback, Session session) throws MintegrateException {

        validateInput(request, callback);
        state = RequestState.Initial;

        this.callback = callback;

        this.session = session;

        this.request = request;

        // Starts as an empty response, replaced when the details lookup succeeds.
        this.response = new GetTransactionDetailsResponse();
    }

    @Override
    public void processState(Object object) {


        // Checked on every call, including the final delivery, so a lost connection at that point
        // posts error 70003 instead of the response.
        if (!NetworkChecker.isConnected(SdkSettings.getAppContext())) {

            MintegrateError.postErrorMessage(callback, session, 0, null, 70003, 0, MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_OTHER);
            return;

        }

        switch (this.state) {

            case Initial:

                new AccessControlValidation(SdkSettings.getAppContext().getPackageName(), "GET_TRANS_DETAIL").start(new InitialValidationCallback(this));

                break;

            case WaitingForTransactionDetail:

                this.fetchTransactionDetails();

                break;

            case Completed:

                if (callback != null) {
                    callback.onCompletion(session, this.response);
                }

                break;

            // Cancelled is never set in this file; it falls through to here and does nothing.
            default:

                break;
        }

    }

    @Override
    public void reset() {

        // Returns to Initial, so the next processState starts again with the access check. Only
        // the details lookup is cancelled.
        state = RequestState.Initial;
        if (transactionDetailsValidation != null) {
            transactionDetailsValidation.cancel();
        }

    }

    @Override
    public void release() {
        reset();
        // After release, the Completed step delivers nothing, because callback is null.
        callback = null;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void validateInput(Object... data) throws MintegrateException {
        // Any null argument, such as a null callback, aborts construction with
        // MintegrateException. session is not checked.
        for (Object obj : data) {

            if (obj == null) {
                throw new MintegrateException("Object passed to Mintegrate SDK is null");
            }
        }
    }

    private void fetchTransactionDetails() {

        // Set before the lookup starts so that DetailsCallback's processState call lands in
        // Completed and delivers the response.
        this.state = RequestState.Completed;
        transactionDetailsValidation = new com.cyvenia.mintegrate.sdk.validations.TransactionDetailsValidation(request);
        transactionDetailsValidation.start(new DetailsCallback(this));


    }

    /**
     * State of Request the user is requesting to process
     */
    enum RequestState {

        Initial,
        WaitingForTransactionDetail,
        Completed,
        Cancelled;

        public static RequestState fromString(String value) {
            // Throws IllegalArgumentException for any name that is not exactly one of the
            // constants.
            return Enum.valueOf(RequestState.class, value);
        }

        public static RequestState[] getAll() {
            return RequestState.values().clone();
        }
    }

}
