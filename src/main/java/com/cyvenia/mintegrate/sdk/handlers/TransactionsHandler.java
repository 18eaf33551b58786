/*
 * Request handler that fetches the transaction history over several calls to process(), with the
 * state field choosing what each call does. In Initial it asks AccessControlService for
 * GET_TRANS_HISTORY permission, and on a 200 TransactionsValidationCallback moves to
 * WaitingForHistory and calls process again. That call sets Completed and starts the history
 * fetch. When the history arrives, onTransactionsLoaded appends the summaries to the response and
 * calls process once more to deliver it. Each call first checks the network and posts error 70003
 * if none is available.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.ResponseCallback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.core.handlers.RequestHandler;
import com.cyvenia.mintegrate.core.requests.GetTransactionsRequest;
import com.cyvenia.mintegrate.core.responses.GetTransactionsResponse;
import com.cyvenia.mintegrate.core.responses.TransactionsResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.DateUtils;
import com.cyvenia.mintegrate.sdk.utils.NetworkChecker;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;
import com.cyvenia.mintegrate.sdk.validations.AccessControlService;
import com.cyvenia.mintegrate.sdk.validations.TransactionHistoryService;

import java.text.ParseException;

public class TransactionsHandler implements RequestHandler, TransactionHistoryService.TransactionHistoryListener {

    private static final String TAG = "TransactionsHandler";
    /**
     * Read by TransactionsValidationCallback; release sets it to null, after which completion
     * delivery is skipped.
     */
    ResponseCallback<GetTransactionsResponse> callback;
    private GetTransactionsResponse response;
    /**
     * Package-private so the validation callback can move the handler to WaitingForHistory.
     */
    TransactionsState state = TransactionsState.Initial;
    Session session;
    private GetTransactionsRequest request;
    private TransactionHistoryService validator;

    /**
     * Throws if request or callback is null; session is not checked.
     */
    public TransactionsHandler(GetTransactionsRequest request, ResponseCallback<GetTransactionsResponse> callback, Session session) throws MintegrateException {
        validateArguments(request, callback);
        this.state = TransactionsState.Initial;
        this.callback = callback;
        this.session = session;
        this.request = request;
        this.response = new GetTransactionsResponse();
    }

    @Override
    public void process(Object result) {

        // The network is checked on every call, including the final delivery, so losing the
        // connection after the fetch posts an error instead of the loaded results.
        if (!NetworkChecker.isNetworkAvailable(SdkSettings.getAppContext())) {
            MintegrateError.postErrorMessage(callback,
                    this.session,
                    0,
                    null,
                    70003,
                    0, MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_OTHER);
            return;
        }
        // Cancelled has no case, so process does nothing in that state.
        switch (this.state) {
            case Initial:
                AccessControlService req = new AccessControlService(SdkSettings.getAppContext().getPackageName(), "GET_TRANS_HISTORY");
                req.validate(new TransactionsValidationCallback(this));
                break;
            case WaitingForHistory:
                fetchTransactions();
                break;
            case Completed:
                if (callback != null) {
                    callback.onCompletion(session, response);
                }
                break;
        }
    }

    @Override
    public void cancel() {
        // Going back to Initial means a later process call starts over with the access check.
        this.state = TransactionsState.Initial;
        if (validator != null) {
            validator.cancel();
        }
    }

    @Override
    public void release() {
        // Cancelling first stops any running history fetch before the callback is dropped.
        cancel();
        callback = null;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void validateArguments(Object... args) throws MintegrateException {
        // Each argument must be non-null; with no arguments nothing is checked.
        for (Object object : args) {
            if (object == null) throw new MintegrateException("Object passed to Mintegrate SDK is null");
        }
    }

    private void fetchTransactions() {
        // Completed is set before the fetch so that the process call from onTransactionsLoaded
        // delivers the response instead of fetching again.
        this.state = TransactionsState.Completed;
        validator = new TransactionHistoryService(request);
        validator.fetch(this);
    }

    @Override
    public void onError(ErrorHolder error) {
        MintegrateError.postErrorMessage(callback,
                this.session,
                error.getInternalError(),
                error.getInternalErrorMessage(),
                error.getExternalError(),
                0, MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_OTHER);
    }

    @Override
    public void onTransactionsLoaded(TransactionsResponse resp) {
        // Summaries are appended to the response created in the constructor, so a second load adds
        // to the earlier list rather than replacing it.
        for (GetTransactionsResponse.TransactionSummary summary : resp.getTransactionList()) {
            if (summary.getTransactionDate() != null) {
                try {
                    // The same pattern is given for input and output; on ParseException the
                    // original date string stays in the summary.
                    String datetime = DateUtils.convertFormat(summary.getTransactionDate(), "dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm:ss");
                    summary.setTransactionDate(datetime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            this.response.getTransactionSummaries().add(summary);
        }
        // The total comes from the server response, not from the number of summaries appended.
        this.response.setTotal(resp.getTotal());
        process(null);

    }

    /**
     * States are used in the order Initial, WaitingForHistory, Completed.
     */
    enum TransactionsState {
        Initial,
        WaitingForHistory,
        Completed,
        Cancelled
    }
}
