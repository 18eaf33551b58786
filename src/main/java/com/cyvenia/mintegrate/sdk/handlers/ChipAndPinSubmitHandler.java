/*
 * Runs one chip-and-PIN payment, refund or void on a card reader and reports its progress and
 * result to a TransactionCallback. Two levels of state steer it. globalState, a GlobalStateCode,
 * moves from IDLE to INIT validation, and from TRANSACTION_SETUP reader preparation to RECEIPT,
 * where dispatchState acts on the finer SubmitHandlerState. Reader, parser, reader-update and
 * network callbacks arrive on the listener methods; they update state and transactionData, fill
 * paymentResponse, and notify the caller through TaskExecutor tasks. Cancelling and continuing
 * both set abortStage and then request a transaction token, and a single main-looper timeout
 * message guards the signature steps. closeSession tears everything down and sets callback to
 * null, after which postError and most listener methods return early.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import android.app.Activity;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.cyvenia.mintegrate.chipandpin.driver.dto.AccountSelectionConfig;
import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.parser.AccountSelectionParser;
import com.cyvenia.mintegrate.chipandpin.driver.request.MIURAPaymentRequest;
import com.cyvenia.mintegrate.chipandpin.driver.response.MIURAApplicationSummary;
import com.cyvenia.mintegrate.chipandpin.driver.response.MIURATransactionResponse;
import com.cyvenia.mintegrate.chipandpin.driver.services.MIURATransactionService;
import com.cyvenia.mintegrate.core.CardDetectionModeController;
import com.cyvenia.mintegrate.core.CardDetectionModeController.CARD_DETECTION_MODE;
import com.cyvenia.mintegrate.core.ErrorCallback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.TransactionCallback;
import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.core.handler.RequestHandler;
import com.cyvenia.mintegrate.core.models.ApplicationSelectionItem;
import com.cyvenia.mintegrate.core.models.TransactionConfig;
import com.cyvenia.mintegrate.core.requests.SubmitPaymentRequest;
import com.cyvenia.mintegrate.core.requests.SubmitRefundRequest;
import com.cyvenia.mintegrate.core.requests.SubmitRequestBase;
import com.cyvenia.mintegrate.core.requests.SubmitVoidRequest;
import com.cyvenia.mintegrate.core.requests.VerifySignatureRequest;
import com.cyvenia.mintegrate.core.responses.SubmitPaymentResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.dto.RegionConfigs;
import com.cyvenia.mintegrate.sdk.reader.ReaderController;
import com.cyvenia.mintegrate.sdk.reader.ReaderListener;
import com.cyvenia.mintegrate.sdk.utils.ActivityTracker;
import com.cyvenia.mintegrate.sdk.utils.AppLogger;
import com.cyvenia.mintegrate.sdk.utils.FileUtils;
import com.cyvenia.mintegrate.sdk.utils.LocationHelper;
import com.cyvenia.mintegrate.sdk.utils.NetworkChecker;
import com.cyvenia.mintegrate.sdk.utils.ReaderUpdateManager;
import com.cyvenia.mintegrate.sdk.utils.RequestJsonBuilder;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;
import com.cyvenia.mintegrate.sdk.utils.SecureStorage;
import com.cyvenia.mintegrate.sdk.utils.SharedPreferencesUtil;
import com.cyvenia.mintegrate.sdk.utils.TaskExecutor;
import com.cyvenia.mintegrate.sdk.validations.CancelTransactionRequest;
import com.cyvenia.mintegrate.sdk.validations.FeatureValidationRequest;
import com.cyvenia.mintegrate.sdk.validations.OnlineAuthRequest;
import com.cyvenia.mintegrate.sdk.validations.PrintReceiptService;
import com.cyvenia.mintegrate.sdk.validations.SignatureSubmissionRequest;
import com.cyvenia.mintegrate.sdk.validations.TransactionTokenService;
import com.cyvenia.mintegrate.sdk.validations.UpdateTransactionStatusService;
import com.cyvenia.mintegrate.sdk.validations.mock.MockClient;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves as the listener for account-selection parsing, the reader transaction,
 * card-detection modes, the reader connection, location and reader updates. Most callbacks check
 * callback, state or globalState before they act.
 */
public class ChipAndPinSubmitHandler implements AccountSelectionParser.AccountSelectionListener,
        MIURATransactionService.MIURATransactionServiceListener,
        CardDetectionModeController.CardDetectionModeEvent,
        RequestHandler,
        ReaderListener,
        LocationHelper.LocationCallback,
        ReaderUpdateManager.ReaderUpdateListener {

    String logTag;

    /**
     * Receives this handler as its CardDetectionModeEvent listener.
     */
    final CardDetectionModeController cardDetectionController;
    /**
     * Identifies the timeout message on handler. startTimeout removes any pending copy before
     * scheduling a new one, so at most one timeout is queued at a time.
     */
    private final int timeoutMessageId = 2;

    SubmitRequestBase request;
    /**
     * Result assembled across callbacks. applyTransactionResponse and onTransactionFinished fill
     * it, and submitTransactionStatus and submitReceiptData read its transaction request ID back.
     */
    SubmitPaymentResponse paymentResponse;
    private Activity activity;
    TransactionCallback callback;
    /**
     * Fine-grained step used mainly inside CODE_RECEIPT. isPaymentProgressing and the ordinal
     * passed to postError both depend on the enum's declaration order.
     */
    SubmitHandlerState state;
    /**
     * Holds one of the GlobalStateCode ints, and processState switches on it.
     */
    int globalState;
    private Handler handler;
    /**
     * Created anew by startTransaction and set to null on connection loss and in closeSession.
     * Code that can run before a transaction starts has to allow for null.
     */
    MIURATransactionService transactionService;

    /**
     * In-flight network requests. releaseValidations releases these four and clears them on pause
     * and on close; receiptSubmission is not among them.
     */
    OnlineAuthRequest onlineAuthRequest;
    CancelTransactionRequest authRequest;
    SignatureSubmissionRequest duplicateCheck;
    private PrintReceiptService receiptSubmission;
    TransactionTokenService updateStatusRequest;

    private ReaderUpdateManager flow;
    private LocationHelper locationService;
    /**
     * Set by onPause and cleared by onResume, and each of those returns at once on a repeated
     * call. While it is true, connection loss is ignored and handleErrors posts only in the one
     * case that forces it.
     */
    private boolean inBackground = false;

    /**
     * Together with the fields below, this is copied once from the region config in the
     * constructor and then passed into every MIURAPaymentRequest.
     */
    boolean contactlessSupported = false;
    private boolean refundEnabled = false;
    private boolean eftposSupported = false;
    private boolean pinBypassSupported = false;
    private boolean forceOnlinePinForCredit = false;
    private String countryCode = "";

    /**
     * Set instead of reporting an error when the connection drops while state is
     * WaitingForOnlineAuthorisation, which startUpdateTransaction enters before its token request.
     */
    boolean timeoutDeferred = false;
    private ArrayList pureEftposAids;
    private AccountSelectionParser accountSelectionParser;
    private AccountSelectionConfig accountSelectionConfig;

    /**
     * Working data for the transaction: EMV data, signature, transaction ID, reversal reason, and
     * the approved and declined flags that handleErrors sets. onNewPaymentMode reads the approved
     * flag.
     */
    protected TransactionOptions transactionData;
    protected Session session;
    /**
     * Stays 0 until cancelTransaction sets it to 1 or continueProcessing sets it to 2, in each
     * case just before the token request is started.
     */
    int abortStage;
    /**
     * Reversal reason used by onSignatureTimeout. When startOnlineAuth sends a reason,
     * normalizeErrorCode turns this 43 into 24.
     */
    private final int defaultReversalCode = 43;
    private final Object lock = new Object();
    /**
     * Last response seen by onWaitForRemoveCard. It is replayed into onTransactionFinished when
     * the card-removal step is interrupted by connection loss, by resume from the background or by
     * an error.
     */
    private MIURATransactionResponse lastResponse;

    /**
     * Static, package-visible bridge to the private handleTimeout.
     */
    static void onTimeout(ChipAndPinSubmitHandler submitHandler) {
        submitHandler.handleTimeout();
    }

    /**
     * Starts in Initial and CODE_IDLE and reads the region config once, so later region changes do
     * not affect this handler. The reader-update manager gets the request's auth token and the
     * skip-settings flag from that config, and timeout messages are handled on the main looper.
     */
    public ChipAndPinSubmitHandler(SubmitRequestBase baseRequest, Activity currentActivity, Session currentSession) {

        logTag = ChipAndPinSubmitHandler.class.getSimpleName();
        cardDetectionController = new CardDetectionModeController(this);

        setState(SubmitHandlerState.ChipAndPinSubmitHandlerStateInitial);
        setGlobalState(GlobalStateCode.CODE_IDLE);

        TransactionConfig config = RegionConfigs
                .getInstance()
                .getConfig(SdkSettings.getRegion());

        contactlessSupported = config.isContactlessSupported();
        refundEnabled = config.isRefundEnabled();
        eftposSupported = config.isEftposSupported();
        pinBypassSupported = config.isPinBypassSupported();
        countryCode = config.getCountryCode();
        forceOnlinePinForCredit = config.isForceOnlinePinForCredit();
        pureEftposAids = config.getPureEftposAids();

        request = baseRequest;
        paymentResponse = new SubmitPaymentResponse();
        transactionData = new TransactionOptions(config.isOfflineEnabled());

        abortStage = 0;
        session = currentSession;
        activity = currentActivity;

        boolean skipSettings = config.isSkipReaderSettings();
        flow = new ReaderUpdateManager(this, skipSettings, true, request.getAuthToken());
        // Paired with ActivityTracker.unregister in closeSession.
        ActivityTracker.register(activity);

        // Messages are delivered on the main thread to a MessageHandlerCallback that holds this
        // handler.
        handler = new Handler(Looper.getMainLooper(), new MessageHandlerCallback(this));
    }

    @Override
    public void onConnecting() {
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onConnectionError(com.mintpayments.mintegrate.deviceconnections.error.Error error) {
    }

    /**
     * A loss that happens while paused is dropped, so only a foreground loss reaches
     * handleConnectionLoss.
     */
    @Override
    public void onConnectionLost() {
        AppLogger.log(logTag, "Connection Lost");
        if (!inBackground) {
            handleConnectionLoss();
        }
    }

    @Override
    public void onDataReceived(byte[] bytes) {

        // Raw reader bytes are forwarded only during CODE_RECEIPT and only once a transaction
        // service exists; otherwise they are discarded.
        if (globalState == GlobalStateCode.CODE_RECEIPT && transactionService != null) {
            transactionService.onDataReceived(bytes);
        }
    }

    /**
     * Contactless is refused with 10023 when the region lacks it or when handleErrors has already
     * marked transactionData approved. Any other mode aborts the running reader transaction and
     * restarts it with a request built for the new mode, so transactionService must already exist.
     */
    @Override
    public synchronized void onNewPaymentMode(CardDetectionModeController.CARD_DETECTION_MODE mode) {

        // A null mode is ignored and leaves the running transaction untouched.
        if (mode == null) return;

        if (mode == CARD_DETECTION_MODE.CONTACTLESS &&
                (!contactlessSupported || transactionData.isApproved())) {

            postError(callback, session, 0, "", 10023, state.ordinal(),
                    MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_OTHER
            );
        } else {
            request.setCardDetectionMode(mode);
            transactionService.abortAndUnregisterEvents("");

            MIURAPaymentRequest paymentRequest = buildPaymentRequest();
            transactionService.startTransactionWithAmount(paymentRequest);
        }
    }

    /**
     * The reaction depends on state, and the order of the checks matters. Online authorisation
     * only sets timeoutDeferred. Card removal finishes with lastResponse. The signature,
     * completed, cancelled and initial states ignore the loss. Every other state closes the reader
     * transaction and reports 20000.
     */
    private void handleConnectionLoss() {

        if (state == SubmitHandlerState.ChipAndPinSubmitHandlerStateWaitingForOnlineAuthorisation) {

            timeoutDeferred = true;
            return;
        }

        if (state == SubmitHandlerState.ChipAndPinSubmitHandlerStateWaitingForRemoveCard) {

            onTransactionFinished(lastResponse);
            return;
        }

        // In these states the reader has either finished its part or not yet started, so there is
        // nothing to close or report.
        if (state == SubmitHandlerState.ChipAndPinSubmitHandlerStateWaitingForSignature ||

                state == SubmitHandlerState.ChipAndPinSubmitHandlerStateWaitingForSignatureVerification ||

                state == SubmitHandlerState.ChipAndPinSubmitHandlerStateCompleted ||

                state == SubmitHandlerState.ChipAndPinSubmitHandlerStateCancelled ||

                state == SubmitHandlerState.ChipAndPinSubmitHandlerStateInitial) {

            return;
        }

        // Closed and cleared before the error is posted, so a later onDataReceived or
        // handleTimeout finds no service.
        if (transactionService != null) {

            transactionService.closeTransaction();
            transactionService = null;
        }

        ErrorHolder errors = new ErrorHolder();

        errors.setInternalError(20000);
        errors.setInternalErrorMessage("Unable to connect to card reader, please ensure card reader is active and try again.");

        postError(callback, session,
                errors.getInternalError(),

                null,

                20000,

                state.ordinal(),

                MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_OTHER
        );
    }

    /**
     * Signature timeouts are recorded as a customer signature timeout; any other timeout counts as
     * a processor timeout and needs a live transactionService. Both paths end in
     * cancelTransaction, which reports the reversal through the token request.
     */
    private void handleTimeout() {

        if (state == SubmitHandlerState.ChipAndPinSubmitHandlerStateWaitingForSignature ||

                state == SubmitHandlerState.ChipAndPinSubmitHandlerStateWaitingForSignatureVerification) {

            if (transactionData != null) {

                transactionData.setReversalReason(MIURATransactionResponse.ReversalReason.CUSTOMER_SIGNATURE_TIMEOUT.getCode());
            }

            cancelTransaction();
            return;
        }

        // Without a reader transaction there is nothing to reverse, so a timeout outside the
        // signature states is then ignored.
        if (transactionService == null) {

            return;
        }

        if (transactionData != null) {

            transactionData.setReversalReason(MIURATransactionResponse.ReversalReason.PROCESSOR_TIMEOUT.getCode());
        }

        cancelTransaction();
    }

    protected void setCallback(TransactionCallback transactionCallback) {
        callback = transactionCallback;
    }

    /**
     * Only two situations react. The duplicate-decision state aborts on the reader and reports
     * 10014 at once. The signature states go through cancelTransaction with a customer-cancelled
     * reason. In any other state the call only removes a pending timeout.
     */
    @Override
    public void cancelPayment() {
        AppLogger.log(logTag, "cancel");
        cancelTimeout();

        SubmitHandlerState currentState = getState();

        if (currentState == SubmitHandlerState.ChipAndPinSubmitHandlerStateWaitingForDuplicateTransFoundDecision) {

            transactionService.abortTransactionOnError("Transaction-Error-User cancelled");
            setGlobalState(GlobalStateCode.CODE_DONE);
            postError(callback, session, 0, null, 10014,
                    0, MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_OTHER);
        }

        if (currentState == SubmitHandlerState.ChipAndPinSubmitHandlerStateWaitingForSignatureVerification ||

                currentState == SubmitHandlerState.ChipAndPinSubmitHandlerStateWaitingForSignature) {

            if (transactionData != null) {
                transactionData.setReversalReason(MIURATransactionResponse.ReversalReason.CUSTOMER_CANCELLED.getCode());
            }
            cancelTransaction();
        }
    }

    /**
     * Tears the handler down and leaves it in Initial and CODE_IDLE; the steps after clearing
     * callback close the reader transaction, the reader-update manager and location updates.
     */
    @Override
    public void closeSession() {

        cancelTimeout();
        AppLogger.log(logTag, "CloseSession");

        ActivityTracker.unregister(activity);

        ReaderController.getInstance().removeListener(this);

        // Clearing callback early makes postError and the callback-guarded listener methods return
        // early for anything that arrives while teardown runs.
        activity = null;
        callback = null;
        setGlobalState(GlobalStateCode.CODE_IDLE);
        setState(SubmitHandlerState.ChipAndPinSubmitHandlerStateInitial);

        releaseValidations();

        if (null != transactionService) {

            transactionService.closeTransaction();
            transactionService = null;
        }

        if (flow != null) {

            flow.reset();
            flow = null;
        }

        if (locationService != null) {

            locationService.stopUpdates();
            locationService = null;
        }
    }

    /**
     * Acts only after a matching onPause. A setup stage resumes the reader-update manager. In
     * CODE_RECEIPT, signature states get a fresh 60-second timeout, and a pending card removal is
     * finished with lastResponse.
     */
    @Override
    public void onResume() {

        if (!inBackground) return;

        inBackground = false;

        switch (globalState) {

            case GlobalStateCode.CODE_TRANSACTION_SETUP:
                if (flow != null) flow.resume();
                break;

            case GlobalStateCode.CODE_RECEIPT:
                if (state == SubmitHandlerState.ChipAndPinSubmitHandlerStateWaitingForSignature ||

                        state == SubmitHandlerState.ChipAndPinSubmitHandlerStateWaitingForSignatureVerification) {

                    // 60000 ms is 60 seconds. Because startTimeout first removes any earlier
                    // timeout, the customer gets the full period again after returning.
                    startTimeout(60000);

                } else if (state == SubmitHandlerState.ChipAndPinSubmitHandlerStateWaitingForRemoveCard) {

                    onTransactionFinished(lastResponse);
                }
                break;
        }

        if (locationService != null) {

            locationService.requestUpdates(false);
        }
    }

    /**
     * Going to the background ends a payment that is still in progress. It is then marked done and
     * completed, the reader transaction is closed and 10001 is reported. Outside that range, setup
     * is cancelled and an INIT validation is ended with 10001.
     */
    @Override
    public void onPause() {

        if (inBackground) return;

        inBackground = true;

        releaseValidations();

        if (isPaymentProgressing()) {

            setGlobalState(GlobalStateCode.CODE_DONE);
            setState(SubmitHandlerState.ChipAndPinSubmitHandlerStateCompleted);

            if (transactionService != null) {

                transactionService.closeTransaction();
            }

            // state was set to Completed two lines earlier, so the state argument sent here is
            // that ordinal (12), not the step that was interrupted.
            postError(callback, session, 0, null, 10001,
                    state.ordinal(), MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_OTHER);

        } else {

            switch (globalState) {

                case GlobalStateCode.CODE_TRANSACTION_SETUP:
                    flow.cancel();
                    break;

                case GlobalStateCode.CODE_INIT:
                    setGlobalState(GlobalStateCode.CODE_DONE);
                    setState(SubmitHandlerState.ChipAndPinSubmitHandlerStateCompleted);

                    // globalState has just been set to CODE_DONE, so this reports 7 with the
                    // access-control-server origin.
                    postError(callback, session, 0, null, 10001,
                            globalState, MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_ACCESS_CONTROL_SERVER);
                    break;
            }
        }

        if (locationService != null) {
            locationService.stopUpdates();
        }
    }

    /**
     * Releases each pending request and clears its field, so a repeated call does nothing.
     */
    private void releaseValidations() {

        if (onlineAuthRequest != null) {

            onlineAuthRequest.release();
            onlineAuthRequest = null;
        }

        if (authRequest != null) {

            authRequest.release();
            authRequest = null;
        }

        if (duplicateCheck != null) {

            duplicateCheck.release();
            duplicateCheck = null;
        }

        if (updateStatusRequest != null) {

            updateStatusRequest.release();
            updateStatusRequest = null;
        }
    }

    /**
     * Relies on enum order: ordinals 2 (WaitingForCard) through 7
     * (WaitingForDuplicateTransFoundDecision) cover card wait, processing, application selection,
     * PIN, online authorisation and the duplicate decision. Inserting or reordering constants
     * changes which states count.
     */
    private boolean isPaymentProgressing() {

        AppLogger.log(logTag, "isPaymentProgressing: " + state.toString());

        int ordinal = state.ordinal();

        return (ordinal >= SubmitHandlerState.ChipAndPinSubmitHandlerStateWaitingForCard.ordinal() &&

                ordinal <= SubmitHandlerState.ChipAndPinSubmitHandlerStateWaitingForDuplicateTransFoundDecision.ordinal());
    }

    /**
     * Entry point for the caller and for internal re-entry; data means different things per stage.
     * IDLE checks the amount and moves to INIT within the same call. INIT starts feature
     * validation. TRANSACTION_SETUP drives the reader-update manager. RECEIPT hands off to
     * dispatchState.
     */
    @Override
    public void processState(Object data) {

        AppLogger.log(logTag, state.toString());
        AppLogger.log(logTag, "ChipAndPinGlobalState: " + globalState);

        switch (globalState) {

            case GlobalStateCode.CODE_TRANSACTION_SETUP:

                // Setup does nothing after closeSession. The location helper is created only once
                // per handler and is restarted by onResume.
                if (callback == null) return;

                if (locationService == null) {
                    locationService = new LocationHelper(SdkSettings.getAppContext(), this);
                    locationService.requestUpdates(false);
                }
                flow.handleState(null);
                break;

            case GlobalStateCode.CODE_READER_INIT:
                // In CODE_READER_INIT, data must be the merchant signature image as a String.
                String signatureImage = (String) data;
                cancelTimeout();
                transactionData.setMerchantSignatureImage(signatureImage);
                setGlobalState(GlobalStateCode.CODE_TRANSACTION_SETUP);
                processState(request);
                break;

            case GlobalStateCode.CODE_IDLE:

                // A null or empty amount is reported as 10005 and globalState stays IDLE, so a
                // corrected request can call processState again.
                String amount = request.getAmount();

                if (amount != null && !amount.equals("")) {

                    if (!contactlessSupported && request.getCardDetectionMode() == CARD_DETECTION_MODE.CONTACTLESS) {
                        postError(callback, session, 0, "", 10023,
                                state.ordinal(), MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_OTHER);
                    } else {

                        // Recursing here runs the INIT branch in the same call with the same data.
                        setGlobalState(GlobalStateCode.CODE_INIT);
                        processState(data);
                    }

                } else {

                    postError(callback, session, 0, "", 10005,
                            state.ordinal(), MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_PAYMENT_SERVER);
                }
                break;

            case GlobalStateCode.CODE_INIT:
                // Anything that is not a SubmitPaymentRequest, voids included, is validated under
                // the SUBMIT_REFUND feature name.
                String paymentType = (request instanceof SubmitPaymentRequest) ? "SUBMIT_PAYMENT" : "SUBMIT_REFUND";

                startSubmitValidation(paymentType);
                break;

            case GlobalStateCode.CODE_RECEIPT:
                dispatchState(data);
                break;
        }
    }

    /**
     * Steps the receipt-stage state machine. Initial registers with the reader and parses the
     * account-selection file. The parser's result arrives at onAccountSelection, which starts the
     * reader transaction. Later states consume caller input such as the chosen application,
     * signature or PIN.
     */
    private void dispatchState(Object data) {

        switch (state) {

            case ChipAndPinSubmitHandlerStateParseAccountSelectionFile:

                // Parsing is asynchronous from this method's point of view; the transaction only
                // starts when onAccountSelection is called back.
                accountSelectionParser = new AccountSelectionParser(this);

                accountSelectionParser.parse(SdkSettings.getAppContext(), FileUtils.readFile(SdkSettings.getAppContext(),
                        SharedPreferencesUtil.getTerminalSettingsFileName(SdkSettings.getAppContext())),

                        false);
                break;

            case ChipAndPinSubmitHandlerStateWaitingForApplicationSelection:
                // The state moves to Processing before the selection is checked, so an invalid
                // selection leaves the handler in Processing without telling the reader anything.
                setState(SubmitHandlerState.ChipAndPinSubmitHandlerStateProcessing);

                ApplicationSelectionItem selectedItem = (ApplicationSelectionItem) data;
                MIURAApplicationSummary summary = new MIURAApplicationSummary();

                if (selectedItem == null ||
                        selectedItem.getAidICC() == null ||
                        selectedItem.getApplicationLabel() == null) {

                    AppLogger.log(logTag, "Application not selected.. Error!!");
                    break;
                }

                summary.setApplicationId(selectedItem.getAidICC());
                summary.setApplicationLabel(selectedItem.getApplicationLabel());

                if (transactionService != null) {
                    transactionService.onFinishApplicationSelection(summary);
                }
                break;

            case ChipAndPinSubmitHandlerStateInitial:
                // Registering first means reader connection and data events reach this handler
                // before the transaction starts.
                ReaderController.getInstance().addListener(this);
                setState(SubmitHandlerState.ChipAndPinSubmitHandlerStateParseAccountSelectionFile);

                // Recursing with null runs the parse branch immediately.
                dispatchState(null);
                break;

            case ChipAndPinSubmitHandlerStateWaitingForSignature:
                // Moving to verification before handleSignature means a later call with a
                // VerifySignatureRequest lands in the verification branch. An empty signature that
                // is rejected still leaves this state set.
                setState(SubmitHandlerState.ChipAndPinSubmitHandlerStateWaitingForSignatureVerification);

                handleSignature(data);
                break;

            case ChipAndPinSubmitHandlerStateContactlessFallback:
                // Contactless fallback forces chip and swipe and restarts through
                // startTransaction, which creates a fresh transaction service.
                request.setCardDetectionMode(CARD_DETECTION_MODE.CHIP_SWIPE);
                startTransaction();
                break;

            case ChipAndPinSubmitHandlerStateCompleted:
                // Completion runs only once per session, while callback is still set, and marks
                // CODE_DONE before notifying, so later state-dependent calls see the finished
                // stage.
                if (callback == null) return;
                if (transactionService != null) {
                    transactionService.closeTransaction();
                }
                setGlobalState(GlobalStateCode.CODE_DONE);
                TaskExecutor.execute(new ResultCompletionNotifier(this));
                break;

            case ChipAndPinSubmitHandlerStateWaitingForSignatureVerification:

                // Here data must be a VerifySignatureRequest carrying the entered PIN and the
                // cancel and last-attempt flags.
                VerifySignatureRequest signature = (VerifySignatureRequest) data;

                if (signature == null) {
                    startTimeout(60000);

                    postError(callback, session, 0, null, 10004,
                            0, MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_OTHER);
                    break;
                }

                // A cancel returns to WaitingForSignature with a new 60-second timeout, so the
                // next input is treated as a fresh signature.
                if (signature.isCancelling()) {
                    setState(SubmitHandlerState.ChipAndPinSubmitHandlerStateWaitingForSignature);
                    startTimeout(60000);
                    break;
                }

                // A matching PIN stops the timeout and moves on to the duplicate check. A wrong
                // PIN reports 10003 and keeps the timeout running, except on the last attempt,
                // where no timeout is restarted.
                if (verifyPin(signature.getPin())) {
                    cancelTimeout();

                    startDuplicateCheck();

                } else {
                    if (!signature.isLastAttempt()) {
                        startTimeout(60000);
                    }
                    postError(callback, session, 0, null, 10003,
                            0, MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_OTHER);
                }
                break;

            case ChipAndPinSubmitHandlerStateWaitingForDuplicateTransFoundDecision:
                // Clearing this flag before continueProcessing lets the flow continue after the
                // duplicate decision.
                transactionData.setEnabled(false);
                continueProcessing();
                break;

            default:
                break;
        }
    }

    /**
     * Compares the given PIN with the stored one after decrypting it, ignoring case, so "ab12"
     * matches "AB12". A null input or a failed decryption gives false rather than an exception.
     */
    private boolean verifyPin(String blob) {

        if (blob == null) return false;

        String encrypted = SharedPreferencesUtil.getPin(SdkSettings.getAppContext());

        String decrypted = SecureStorage.getInstance().decrypt(encrypted);

        if (decrypted == null) return false;

        return decrypted.compareToIgnoreCase(blob) == 0;
    }

    /**
     * Builds a fresh reader request from the region flags, the account-selection config and the
     * request amount. The amount is expected to be in the form startTransaction has already set.
     * CHIP_SWIPE maps to chip and CONTACTLESS to contactless. Any other or null mode maps to all
     * interfaces when contactless is supported, and to chip otherwise.
     */
    private MIURAPaymentRequest buildPaymentRequest() {

        MIURAPaymentRequest paymentRequest = new MIURAPaymentRequest();

        paymentRequest.setOfflineMode(false);
        paymentRequest.setIsContactlessSupported(contactlessSupported);
        paymentRequest.setIsRefund(isRefund());
        paymentRequest.setIsVoid(isVoid());
        paymentRequest.setAmount(request.getAmount());
        paymentRequest.setIsEFTPOSSupported(eftposSupported);
        // The reader is told to handle application selection itself; onApplicationSelection is how
        // it asks for a choice.
        paymentRequest.setShouldDeviceHandleApplicationSelection(true);
        paymentRequest.setCountryCode(countryCode);
        paymentRequest.setPinBypassSupported(pinBypassSupported);
        paymentRequest.setPureEFTPOSAids(pureEftposAids);
        paymentRequest.setAccountSelectionConfig(accountSelectionConfig);
        paymentRequest.setForceOnlinePinForCredit(forceOnlinePinForCredit);

        if(request.getCardDetectionMode() != null) {

            switch (request.getCardDetectionMode()) {

                case CHIP_SWIPE:
                    paymentRequest.setPaymentMode(MIURAPaymentRequest.PaymentMode.MIURA_PAYMENT_MODE_CHIP);
                    break;

                case CONTACTLESS:
                    paymentRequest.setPaymentMode(MIURAPaymentRequest.PaymentMode.MIURA_PAYMENT_MODE_CONTACTLESS);
                    break;

                default:
                    if (contactlessSupported) {

                        paymentRequest.setPaymentMode(MIURAPaymentRequest.PaymentMode.MIURA_PAYMENT_MODE_ALL);
                    } else {
                        paymentRequest.setPaymentMode(MIURAPaymentRequest.PaymentMode.MIURA_PAYMENT_MODE_CHIP);
                    }
                    break;
            }
        }else{

            if (contactlessSupported) {

                paymentRequest.setPaymentMode(MIURAPaymentRequest.PaymentMode.MIURA_PAYMENT_MODE_ALL);
            } else {
                paymentRequest.setPaymentMode(MIURAPaymentRequest.PaymentMode.MIURA_PAYMENT_MODE_CHIP);
            }
        }

        return paymentRequest;
    }

    /**
     * Checks that the host app's package may use this feature. The outcome goes to
     * RefundVoidValidationListener, which receives this handler.
     */
    private void startSubmitValidation(String type) {

        new FeatureValidationRequest(SdkSettings.getAppContext().getPackageName(), type)
                .validate(new RefundVoidValidationListener(this));
    }

    /**
     * Sends the signature and second-generation EMV data under the transaction ID from
     * transactionData. The answer goes to PaymentAuthListener, and the request is kept in
     * duplicateCheck so that releaseValidations can drop it.
     */
    private void startDuplicateCheck() {

        duplicateCheck = new SignatureSubmissionRequest(SdkSettings.getAppContext());

        duplicateCheck.setNetworkType(NetworkChecker.getNetworkType(true));
        duplicateCheck.setSignature(transactionData.getSignature());
        duplicateCheck.setTimeZone(TimeZone.getDefault().getDisplayName());
        duplicateCheck.setTransactionReference(transactionData.getTransactionId());
        duplicateCheck.setAuthToken(request.getAuthToken());
        duplicateCheck.setPosEntryType(transactionData.getPosEntryType());
        duplicateCheck.setEmvData(transactionData.getSecondGenEmvData());
        duplicateCheck.submit(new PaymentAuthListener(this));
    }

    /**
     * Synchronized, like setGlobalState, because reader callbacks and the caller can change state
     * from different threads.
     */
    protected synchronized void setState(SubmitHandlerState state) {
        this.state = state;
    }

    protected synchronized void setGlobalState(int globalState) {
        this.globalState = globalState;
    }

    protected int getGlobalState() {
        return globalState;
    }

    /**
     * Every argument must be non-null, otherwise MintegrateException is thrown. A missing region
     * config throws the unchecked IllegalArgumentException instead.
     */
    @Override
    public void validateInput(Object... params) throws MintegrateException {

        for (Object param : params) {

            if (param == null) {
                throw new MintegrateException("Object passed to Mintegrate SDK is null");
            }
        }

        TransactionConfig config = RegionConfigs
                .getInstance()
                .getConfig(SdkSettings.getRegion());

        if (config == null) {

            throw new IllegalArgumentException("failed to initialise region configuration");
        }
    }

    /**
     * Jumps straight to CODE_RECEIPT. With state still Initial, processState(null) then registers
     * the reader listener and starts the account-selection parse.
     */
    @Override
    public void onSecurityCheckStarted() {
        globalState = GlobalStateCode.CODE_RECEIPT;
        processState(null);
    }

    @Override
    public void onProgress(float progress, String message) {

        TaskExecutor.execute(new ReaderUpdateTask(this, message, progress));
    }

    /**
     * The error origin is taken from the update manager's state as read after reset() and defaults
     * to TMS. Activation maps to other and key injection to its own origin, and the holder's
     * internal and external codes are posted with globalState.
     */
    @Override
    public void onFailure(ErrorHolder holder) {

        MintegrateError.DebugDetails.OriginStates origin = MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_TMS;

        holder.getExternalError();
        ReaderUpdateManager f = flow;
        f.reset();

        switch (f.getState()) {
            case STATE_READER_ACTIVATION:
                origin = MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_OTHER;
                break;
            case STATE_TMS:
                origin = MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_TMS;
                break;
            case STATE_RKI:
                origin = MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_KEY_INJECTION;
                break;
            default:
                break;
        }

        postError(callback, session,

                holder.getInternalError(),

                holder.getInternalErrorMessage(),

                holder.getExternalError(),

                globalState, origin);
    }

    /**
     * The only action is for the background case, where a running transaction is aborted and 10001
     * is reported. In the foreground the update simply proceeds.
     */
    @Override
    public void onUpdateStarted() {

        if (callback == null) return;

        if (inBackground) {

            if (transactionService != null) {
                transactionService.abortTransactionOnError("Transaction-Error");
            }

            postError(callback, session, 0,

                    "The application went to background.",

                    10001,

                    state.ordinal(),

                    MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_OTHER
            );

            return;
        }
    }

    @Override
    public void onRetryRequested() {
        // Re-runs whatever stage globalState currently names.
        processState(null);
    }

    /**
     * Ignored after closeSession. Otherwise it records WaitingForCard, which later error mapping
     * and isPaymentProgressing rely on, and notifies asynchronously.
     */
    @Override
    public void onPrepareWaitForCard() {
        if (callback == null) return;
        setState(SubmitHandlerState.ChipAndPinSubmitHandlerStateWaitingForCard);
        TaskExecutor.execute(new PrepareWaitForCardTask(this));
    }

    @Override
    public void onCardDetected() {

        AppLogger.log(logTag, "onCardDetected");

        if (callback == null) return;

        setState(SubmitHandlerState.ChipAndPinSubmitHandlerStateProcessing);
        TaskExecutor.execute(new ProcessingProgressTask(this));
    }

    /**
     * Converts the reader's summaries into ApplicationSelectionItem objects and hands a copy to
     * the caller. The reply comes back through processState into the
     * WaitingForApplicationSelection branch. A null list changes nothing.
     */
    @Override
    public void onApplicationSelection(ArrayList<MIURAApplicationSummary> options) {

        AppLogger.log(logTag, "onApplicationSelection");

        if (callback == null) return;

        if (options != null) {

            ArrayList<ApplicationSelectionItem> appList = new ArrayList<>();

            for (MIURAApplicationSummary item : options) {

                ApplicationSelectionItem applicationItem = new ApplicationSelectionItem();

                applicationItem.setAidICC(item.getApplicationId());
                applicationItem.setApplicationLabel(item.getApplicationLabel());
                appList.add(applicationItem);
            }

            final ArrayList<ApplicationSelectionItem> finalAppList = (ArrayList<ApplicationSelectionItem>) appList.clone();

            setState(SubmitHandlerState.ChipAndPinSubmitHandlerStateWaitingForApplicationSelection);
            TaskExecutor.execute(new ApplicationSelectionTask(this, finalAppList));
        }
    }

    /**
     * Fills paymentResponse from the response first, stores the reader's token and path as EMV and
     * supplementary EMV data, then continues through the token request with abortStage 2.
     */
    @Override
    public void onOnlineAuthorisationRequired(String token, String path, MIURATransactionResponse response) {

        AppLogger.log(logTag, "onlineAuthorization Request");

        applyTransactionResponse(response);

        transactionData.setChipAndPin(response.isChipnPin());
        // Bitwise | on two booleans evaluates both calls and gives the same truth value as ||.
        transactionData.setContactless(response.isContactlessTransaction() | response.isContactlessMagStripeTransaction());
        transactionData.setEmvData(token);
        transactionData.setSupplementaryEmvData(path);

        continueProcessing();
    }

    protected OnlineAuthRequest createOnlineAuthRequest() {
        return null;
    }

    /**
     * Fills the online-authorisation request from transactionData and the original request. It
     * sends both the request's auth token and the SDK-wide token, and the reply goes to
     * OnlineAuthorisationListener.
     */
    final void performOnlineAuthorization() {

        AppLogger.log(logTag, "performOnlineAuthorization");

        onlineAuthRequest = createOnlineAuthRequest();

        onlineAuthRequest.setAmount(request.getAmount());

        onlineAuthRequest.setEmvData(transactionData.getEmvData());

        onlineAuthRequest.setPosEntryType(transactionData.getPosEntryType());

        // The offline flag follows the declined flag, which handleErrors sets for 9001.
        onlineAuthRequest.setOffline(transactionData.isDeclined());

        onlineAuthRequest.setTerminal(transactionData);

        new RequestJsonBuilder();

        onlineAuthRequest.setExternalData(RequestJsonBuilder.buildRequest
                (request.getExternalData()));

        onlineAuthRequest.setAuthToken(request.getAuthToken());

        onlineAuthRequest.setTransactionToken(SdkSettings.getAuthToken());

        onlineAuthRequest.setNotes(request.getNotes());

        onlineAuthRequest.setGstDescription(request.getGSTDescription());

        onlineAuthRequest.submit(new OnlineAuthorisationListener(this));
    }

    protected void pruneDeviceInfo() {
    }

    protected void onDuplicateTransactionFound() {
    }

    /**
     * Keeps the reader's second-generation cryptogram, then reports a non-declined status update.
     */
    @Override
    public void onWaitForUpdateTransactionStatus(MIURATransactionResponse response) {

        transactionData.setSecondGenEmvData(response.getSecondGenCrypto());

        submitTransactionStatus(false);
    }

    /**
     * The transaction reference comes from paymentResponse, so applyTransactionResponse must have
     * run for this transaction first. The declined flag is passed on to UpdateStatusCallback.
     */
    private void submitTransactionStatus(final boolean declined) {

        UpdateTransactionStatusService statusService = new UpdateTransactionStatusService(SdkSettings.getAppContext());

        statusService.setAuthToken(request.getAuthToken());

        statusService.setTransactionReference(paymentResponse.getTransactionRequestID());

        statusService.setEmvData(transactionData.getSecondGenEmvData());

        statusService.setPosEntryType(transactionData.getPosEntryType());

        statusService.updateTransactionStatus(new UpdateStatusCallback(this, declined));
    }

    /**
     * The response is stored before anything else so that connection loss, resume or an error
     * during card removal can finish the transaction with it.
     */
    @Override
    public void onWaitForRemoveCard(MIURATransactionResponse response) {

        AppLogger.log(logTag, "onWaitForRemoveCard");

        lastResponse = response;

        setState(SubmitHandlerState.ChipAndPinSubmitHandlerStateWaitingForRemoveCard);
        applyTransactionResponse(response);

        TaskExecutor.execute(new RemoveCardNotifier(this));
    }

    /**
     * Settles the outcome once the reader is done. A null response is reported as DECLINED.
     * Otherwise the response is applied, a decline with a second-generation cryptogram is also
     * sent as a status update, and a required signature (unless declined) leads into the signature
     * states instead of completion.
     */
    @Override
    public void onTransactionFinished(MIURATransactionResponse response) {

        AppLogger.log(logTag, "onTransactionFinished");

        if (callback == null) return;

        paymentResponse.setIsTransactionRefund(isRefund());
        paymentResponse.setIsTransactionVoid(isVoid());

        if (response != null) {

            applyTransactionResponse(response);

            if (response.getTransactionStatus() ==

                    MIURATransactionResponse.MIURATransactionStatus.MIURA_TRANSACTION_DECLINED &&

                    response.getSecondGenCrypto() != null &&

                    !response.getSecondGenCrypto().isEmpty()) {

                // This does not return, so a declined transaction still falls through to the
                // completion branch below.
                submitTransactionStatus(true);
            }

            if (response.isSignatureRequired() &&

                    response.getTransactionStatus() != MIURATransactionResponse.
                            MIURATransactionStatus.MIURA_TRANSACTION_DECLINED) {

                setState(SubmitHandlerState.ChipAndPinSubmitHandlerStateWaitingForSignature);

                // Paper signatures first check the SEND_RECEIPT feature. On-screen signatures get
                // a 60-second timeout and an immediate wait-for-signature notification with no
                // receipt data.
                if (request.isSignOnPaper()) {

                    requestReceiptDelivery();
                } else {

                    startTimeout(60000);

                    attachReceipt(null);
                }
            } else {

                setState(SubmitHandlerState.ChipAndPinSubmitHandlerStateCompleted);
                TaskExecutor.execute(new CompletionNotifier(this));
            }
        } else {

            paymentResponse.setTransactionStatus(SubmitPaymentResponse.Status.DECLINED);

            setState(SubmitHandlerState.ChipAndPinSubmitHandlerStateCompleted);
            TaskExecutor.execute(new FinalCompletionNotifier(this));
        }
    }

    @Override
    public void onTerminalStatusChanged(int status, String message) {

        AppLogger.log(logTag, "onTerminalStatusChanged");

        if (callback == null) return;

        TaskExecutor.execute(new ReaderStatusNotifier(this, status, message));
    }

    /**
     * Turns a reader error into an ErrorHolder and records the reader's reversal reason. The
     * listed reasons keep their own code; any other non-null reason is stored as 24, and a null
     * reason leaves the stored one as it was. Then it branches on the error code.
     */
    @Override
    public void onError(MIURAError error) {

        ErrorHolder errors = new ErrorHolder();

        String errorMsg = error.getErrorMessage();

        errors.setInternalErrorMessage(errorMsg);

        errors.setInternalError(error.getErrorCode());

        if (error.getReversalReasonCode() != null) {

            switch (error.getReversalReasonCode()) {

                case TERMINAL_ERROR:
                    transactionData.setReversalReason(error.getReversalReasonCode().getCode());

                    break;
                case CUSTOMER_CANCELLED:

                    transactionData.setReversalReason(error.getReversalReasonCode().getCode());
                    break;
                case PROCESSOR_TIMEOUT:

                    transactionData.setReversalReason(error.getReversalReasonCode().getCode());
                    break;
                case MAC_VALIDATION_ERROR:

                    transactionData.setReversalReason(error.getReversalReasonCode().getCode());
                    break;
                case CHIP_DECLINED:

                    transactionData.setReversalReason(error.getReversalReasonCode().getCode());
                    break;
                case TERMINAL_DISCONNECTED:

                    transactionData.setReversalReason(error.getReversalReasonCode().getCode());
                    break;

                default:
                    transactionData.setReversalReason(24);
                    break;
            }
        }

        switch (error.getErrorCode()) {

            case 1007:
            case 1008:

                if (null != transactionService) {
                    transactionService.closeTransaction();
                }

                if (transactionData != null) {
                    transactionData.setReversalReason(
                            MIURATransactionResponse.ReversalReason.TERMINAL_DISCONNECTED.getCode());
                }
                // a disconnected reader is then reported like any other error

            default:
                handleErrors(errors);
                break;

            // 1009 keeps the reader's second-generation EMV data and reverses through
            // cancelTransaction without going through handleErrors.
            case 1009:

                transactionData.setSecondGenEmvData(error.getSecondGenCryptoEMV());
                cancelTransaction();
                break;
        }
    }

    // Only reversal reasons 24, 28 and 33 are passed on; anything else is sent as 24.
    private int normalizeErrorCode(int code) {

        switch (code) {

            case 24:
            case 28:
            case 33:
                return code;

            default:
                return 24;
        }
    }

    /**
     * Copies the reader response into paymentResponse. The card scheme is reset to NONE first, so
     * a PAN outside the ranges below stays NONE. A null or unlisted account type falls back to
     * CREDIT, and any status other than approved, cancelled or declined becomes PENDING.
     */
    private void applyTransactionResponse(MIURATransactionResponse response) {

        paymentResponse.setIsTransactionRefund(isRefund());
        paymentResponse.setIsTransactionVoid(isVoid());

        paymentResponse.setCardScheme(SubmitPaymentResponse.CARD_SCHEMES.NONE);

        paymentResponse.setTransactionAmount(String.valueOf(response.getAmountAuthorized()));
        paymentResponse.setMaskedPAN(response.getMaskedPan());
        paymentResponse.setTransactionDate(response.getTransactionDate());
        paymentResponse.setTransactionRequestID(response.getTransactionRequestId());
        paymentResponse.setCardHolderName(transactionData.getCardHolderName());
        paymentResponse.setApplicationLabel(transactionData.getApplicationLabel());
        paymentResponse.setMerchantTradingName(transactionData.getMerchantTradingName());

        // This overwrites the stored second-generation EMV data with the response's value, null
        // included.
        transactionData.setSecondGenEmvData(response.getSecondGenCrypto());

        if (response.getAccountType() != null) {

            switch (response.getAccountType()) {

                case CHEQUE:
                    paymentResponse.setAccountType(SubmitPaymentResponse.AccountType.CHEQUE);
                    break;

                case SAVING:
                    paymentResponse.setAccountType(SubmitPaymentResponse.AccountType.SAVING);
                    break;

                case CREDIT:
                    paymentResponse.setAccountType(SubmitPaymentResponse.AccountType.CREDIT);
                    break;

                case CURRENT:
                    paymentResponse.setAccountType(SubmitPaymentResponse.AccountType.CURRENT);
                    break;

                case CREDIT_LINE:
                    paymentResponse.setAccountType(SubmitPaymentResponse.AccountType.CREDIT_LINE);
                    break;

                case DEFAULT:
                    paymentResponse.setAccountType(SubmitPaymentResponse.AccountType.DEFAULT);
                    break;

                default:
                    paymentResponse.setAccountType(SubmitPaymentResponse.AccountType.CREDIT);
                    break;
            }
        } else {
            paymentResponse.setAccountType(SubmitPaymentResponse.AccountType.CREDIT);
        }

        // The card scheme is derived from the BIN range of the masked PAN.
        if (paymentResponse.getMaskedPAN() != null && paymentResponse.getMaskedPAN().length() > 6) {

            // The first six characters must be digits or Integer.valueOf throws
            // NumberFormatException. Example: "412345******1234" gives 412345, which is VISA;
            // "222400..." gives 222400, which is MASTERCARD.
            Integer firstSix = Integer.valueOf(paymentResponse.getMaskedPAN().substring(0, 6));

            if (firstSix >= 400000 && firstSix <= 499999) {

                paymentResponse.setCardScheme(SubmitPaymentResponse.CARD_SCHEMES.VISA);

            } else if ((firstSix >= 510000 && firstSix <= 559999) || (firstSix >= 222100 && firstSix <= 272099)) {

                paymentResponse.setCardScheme(SubmitPaymentResponse.CARD_SCHEMES.MASTERCARD);

            } else if ((firstSix >= 340000 && firstSix <= 349999) || (firstSix >= 370000 && firstSix <= 379999)) {

                paymentResponse.setCardScheme(SubmitPaymentResponse.CARD_SCHEMES.AMEX);

            } else if (firstSix >= 620000 && firstSix <= 629900) {

                paymentResponse.setCardScheme(SubmitPaymentResponse.CARD_SCHEMES.UICC);
            }
        }

        if (response.getTransactionStatus() ==

                MIURATransactionResponse.MIURATransactionStatus.MIURA_TRANSACTION_APPROVED) {

            paymentResponse.setTransactionStatus(SubmitPaymentResponse.Status.APPROVED);

        } else if (response.getTransactionStatus() ==

                MIURATransactionResponse.MIURATransactionStatus.MIURA_TRANSACTION_CANCELLED) {

            paymentResponse.setTransactionStatus(SubmitPaymentResponse.Status.CANCELLED);

        } else if (response.getTransactionStatus() ==

                MIURATransactionResponse.MIURATransactionStatus.MIURA_TRANSACTION_DECLINED) {

            if (response.getDeclineReason() != null) {
                paymentResponse.setDeclineReason(response.getDeclineReason());
            }

            paymentResponse.setTransactionStatus(SubmitPaymentResponse.Status.DECLINED);

        } else {

            paymentResponse.setTransactionStatus(SubmitPaymentResponse.Status.PENDING);
        }
    }

    /**
     * This keeps only entries whose "serialnumber" differs from
     * SdkSettings.getReaderSerialNumber(). Entries without that key are dropped as well.
     */
    final void pruneDeviceInfoFromStorage() {

        // The filtered array is written even when nothing was read, which stores an empty array. A
        // JSONException skips the write and leaves the stored list as it was.
        try {

            JSONArray devices = SharedPreferencesUtil.
                    getDeviceInfo(SdkSettings.getAppContext());

            JSONArray updatedArray = new JSONArray();

            if (devices != null) {

                for (int i = 0; i < devices.length(); i++) {

                    JSONObject device = devices.getJSONObject(i);

                    if (device.has("serialnumber")) {

                        if (device.getString("serialnumber")
                                .compareTo(SdkSettings.getReaderSerialNumber()) != 0) {

                            JSONObject item = devices.getJSONObject(i);
                            updatedArray.put(item);
                        }
                    }
                }
            }

            SharedPreferencesUtil.
                    putDeviceInfo(updatedArray, SdkSettings.getAppContext());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a reader error to an external code and a new state, depending on state at the time. The
     * code defaults to 10007; for example, 8103 in Processing only marks approved and keeps 10007.
     * Several branches set the approved flag, which later blocks a switch to contactless. The post
     * carries the state ordinal after any change, so 2003 in Processing reports 10021 with
     * Completed's 12.
     */
    private void handleErrors(ErrorHolder holder) {

        AppLogger.log(logTag, "errors state: " + state);
        AppLogger.log(logTag, "ErrorHolder message: " + holder.getInternalErrorMessage());
        AppLogger.log(logTag, "ErrorHolder code: " + holder.getInternalError());

        boolean shouldPost = true;

        // In the background nothing is posted, except in the duplicate-decision branch below,
        // which forces posting for 1004.
        if (inBackground) {
            shouldPost = false;
        }

        int errorCode = 10007;

        switch (state) {

            case ChipAndPinSubmitHandlerStateInitial:
                // No transaction has started in Initial, so the error is never posted.
                shouldPost = false;
                errorCode = 10001;
                break;

            case ChipAndPinSubmitHandlerStateProcessing:

                // In Processing, any error other than 1004 goes through cancelTransaction while
                // transactionData.getTransactionId() is non-null. The error is then never posted
                // from here.
                if (transactionData.getTransactionId() != null &&

                        holder.getInternalError() != 1004) {

                    cancelTransaction();
                    return;
                }

                switch (holder.getInternalError()) {

                    case 1001:
                        transactionData.setApproved(true);
                        errorCode = 10010;
                        break;

                    case 1004:
                        setState(SubmitHandlerState.ChipAndPinSubmitHandlerStateCompleted);
                        errorCode = 10028;
                        break;

                    case 8103:
                        transactionData.setApproved(true);
                        break;

                    case 9001:
                        transactionData.setApproved(true);
                        transactionData.setDeclined(true);
                        errorCode = 10006;
                        break;

                    case 10004:
                    case 2006:
                        setState(SubmitHandlerState.ChipAndPinSubmitHandlerStateCompleted);
                        errorCode = 10030;
                        break;

                    case 40741:
                        errorCode = 10017;
                        break;

                    case 40769:
                        setState(SubmitHandlerState.ChipAndPinSubmitHandlerStateCompleted);
                        errorCode = 10014;
                        break;

                    case 2003:
                        setState(SubmitHandlerState.ChipAndPinSubmitHandlerStateCompleted);
                        errorCode = 10021;
                        break;

                    case 2004:
                        setState(SubmitHandlerState.ChipAndPinSubmitHandlerStateCompleted);
                        errorCode = 10018;
                        break;

                    case 2007:
                        setState(SubmitHandlerState.ChipAndPinSubmitHandlerStateWaitingForCard);
                        transactionData.setApproved(true);
                        errorCode = 10025;
                        break;

                    case 2008:
                        setState(SubmitHandlerState.ChipAndPinSubmitHandlerStateWaitingForCard);
                        transactionData.setApproved(true);
                        errorCode = 10026;
                        break;

                    default:
                        errorCode = 10001;
                        break;
                }
                break;

            case ChipAndPinSubmitHandlerStateWaitingForApplicationSelection:

                if (holder.getInternalError() == 1004) {
                    errorCode = 10028;
                } else {
                    errorCode = 10001;
                }

                setState(SubmitHandlerState.ChipAndPinSubmitHandlerStateCompleted);
                break;

            case ChipAndPinSubmitHandlerStateWaitingForPIN:

                if (holder != null && holder.getInternalError() == 1004) {
                    errorCode = 10028;
                } else {
                    errorCode = 10001;
                }
                break;

            case ChipAndPinSubmitHandlerStateWaitingForOnlineAuthorisation:

                // During online authorisation the error is not posted. The state becomes
                // Cancelled, which handleConnectionLoss then ignores, and the reader shows a
                // cancelling message.
                setState(SubmitHandlerState.ChipAndPinSubmitHandlerStateCancelled);

                if (transactionService != null) {
                    transactionService.showMessageOnDevice("Cancelling");
                }
                shouldPost = false;
                errorCode = 10001;
                break;

            case ChipAndPinSubmitHandlerStateWaitingForDuplicateTransFoundDecision:

                setState(SubmitHandlerState.ChipAndPinSubmitHandlerStateCompleted);

                if (holder.getInternalError() == 1004) {
                    // Setting true here overrides the background suppression, so 1004 is posted
                    // even while paused.
                    shouldPost = true;
                    errorCode = 10028;
                } else {
                    errorCode = 10001;
                }
                break;

            case ChipAndPinSubmitHandlerStateWaitingForSignatureVerification:

                errorCode = 10003;
                break;

            case ChipAndPinSubmitHandlerStateWaitingForRemoveCard:

                // An error during card removal still finishes the transaction with lastResponse
                // and reports nothing separately.
                onTransactionFinished(lastResponse);
                shouldPost = false;
                errorCode = 10001;
                break;

            case ChipAndPinSubmitHandlerStateWaitingForCard:
                // A null holder maps to 10001; within this branch, any unlisted code maps to
                // 10010.
                if (holder == null) {
                    errorCode = 10001;
                    break;
                }
                switch (holder.getInternalError()) {

                    case 1001:
                        transactionData.setApproved(true);
                        errorCode = 10010;
                        break;

                    case 1005:
                        setState(SubmitHandlerState.ChipAndPinSubmitHandlerStateCompleted);
                        errorCode = 10015;
                        break;

                    case 1007:
                        setState(SubmitHandlerState.ChipAndPinSubmitHandlerStateCompleted);
                        errorCode = 20000;
                        break;

                    case 2002:
                        setState(SubmitHandlerState.ChipAndPinSubmitHandlerStateCompleted);
                        errorCode = 10015;
                        break;

                    case 2005:
                        transactionData.setApproved(true);
                        errorCode = 10024;
                        break;

                    case 2007:
                        transactionData.setApproved(true);
                        errorCode = 10025;
                        break;

                    case 2009:
                        transactionData.setApproved(true);
                        errorCode = 10023;
                        break;

                    case 2015:
                        transactionData.setApproved(true);
                        errorCode = 10032;
                        break;

                    case 8103:
                        break;

                    case 9001:
                        transactionData.setDeclined(true);
                        errorCode = 10006;
                        break;

                    case 40769:
                        errorCode = 10014;
                        break;

                    default:
                        errorCode = 10010;
                        break;
                }
                break;

            default:
                errorCode = 10001;
                break;
        }

        if (!shouldPost) return;

        // postError drops the message when callback is null, even though shouldPost is true.
        postError(callback, session, Integer.valueOf(holder.getInternalError()),

                holder.getInternalErrorMessage(), errorCode, state.ordinal(),
                MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_PAYMENT_SERVER);
    }

    /**
     * Notifies the caller that cancelling has begun, shows a cancelling message on the reader,
     * then marks abortStage 1 before the token request, so that request is known to be for a
     * reversal.
     */
    final void cancelTransaction() {

        TaskExecutor.execute(new CancelProgressNotifier(this));

        if (transactionService != null) {
            transactionService.showMessageOnDevice("Cancelling");
        }

        abortStage = 1;
        startUpdateTransaction();
    }

    /**
     * Same token request as cancelTransaction but with abortStage 2, used after online
     * authorisation is required and after the duplicate decision.
     */
    private void continueProcessing() {

        abortStage = 2;
        startUpdateTransaction();
    }

    /**
     * An empty signature is rejected with 10002 unless the request signs on paper, in which case
     * the built-in sign-on-paper signature is stored. After that, either PIN verification is
     * requested with a 60-second timeout, or the duplicate check starts at once, depending on the
     * stored signature setting.
     */
    private void handleSignature(Object data) {

        if (callback == null) return;

        String blob = (String) data;

        if (blob == null || blob.length() == 0) {

            if (!request.isSignOnPaper()) {

                postError(callback, session, 0, null, 10002,
                        0, MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_OTHER);
                return;
            }

            transactionData.setSignature(MockClient.getApproveSignOnSignature());
        } else {
            transactionData.setSignature(blob);
        }

        boolean tempEnabled = SharedPreferencesUtil.getSignatureStatus(SdkSettings.getAppContext());

        if (tempEnabled) {
            startTimeout(60000);
            TaskExecutor.execute(new SignatureVerificationNotifier(this));

        } else {

            startDuplicateCheck();
        }
    }

    /**
     * Only the callback field is checked for null. The message goes to the errorCallback argument,
     * and the globalState parameter shadows the field, so callers choose what state number is
     * reported.
     */
    protected void postError(ErrorCallback errorCallback, Session session,
                             int internalErrorCode, String message, int externalErrorCode, int globalState,
                             MintegrateError.DebugDetails.OriginStates origin) {

        if (callback == null) return;

        MintegrateError.postErrorMessage(errorCallback, session, internalErrorCode,
                message, externalErrorCode, globalState, origin);
    }

    /**
     * Submits a CancelTransactionRequest under the transaction ID and moves to
     * WaitingForOnlineAuthorisation. It prefers second-generation EMV data when it is non-empty
     * and falls back to the first-generation data. The stored reversal reason is normalised before
     * sending.
     */
    final void startOnlineAuth() {

        authRequest = new CancelTransactionRequest();

        setState(SubmitHandlerState.ChipAndPinSubmitHandlerStateWaitingForOnlineAuthorisation);

        authRequest.setTransactionReference(transactionData.getTransactionId());

        if (transactionData.getSecondGenEmvData() != null &&

                !transactionData.getSecondGenEmvData().isEmpty()) {

            authRequest.setEmvData(transactionData.getSecondGenEmvData());
        } else {

            authRequest.setEmvData(transactionData.getEmvData());
        }

        authRequest.setPosEntryType(transactionData.getPosEntryType());

        authRequest.setAuthToken(request.getAuthToken());

        authRequest.setTransactionToken(SdkSettings.getAuthToken());

        // For example, a reason of 43 from onSignatureTimeout is sent as "24", while 28 is sent
        // unchanged.
        int reason = normalizeErrorCode(transactionData.getReversalReason());

        authRequest.setReversalReasonCode(String.valueOf(reason));

        authRequest.submit(new OnlineAuthCallback(this));
    }

    /**
     * The state is set before the request so that a connection loss while the token is pending is
     * deferred, and errors meanwhile take the online-authorisation branch of handleErrors.
     */
    private void startUpdateTransaction() {

        setState(SubmitHandlerState.ChipAndPinSubmitHandlerStateWaitingForOnlineAuthorisation);

        updateStatusRequest = new TransactionTokenService();

        updateStatusRequest.setAuthToken(request.getAuthToken());
        updateStatusRequest.requestToken(new TransactionTokenCallback2(this));
    }

    private boolean isRefund() {
        return (request instanceof SubmitRefundRequest);
    }

    private boolean isVoid() {
        return (request instanceof SubmitVoidRequest);
    }

    @Override
    public void onLocation(Location location) {
    }

    @Override
    public void onDelay(int delay) {
    }

    /**
     * Reached after the account-selection parse; the config must be stored before startTransaction
     * because buildPaymentRequest reads it.
     */
    @Override
    public void onAccountSelection(AccountSelectionConfig options) {

        accountSelectionConfig = options;
        startTransaction();
    }

    /**
     * Ends the session stage with CODE_DONE and reports the reader's code and message under
     * external code 10001.
     */
    @Override
    public void onPaymentError(MIURAError error) {

        setGlobalState(GlobalStateCode.CODE_DONE);

        postError(callback, session,

                error.getErrorCode(), error.getErrorMessage(),

                10001, state.ordinal(),

                MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_PAYMENT_SERVER);
    }

    /**
     * Any earlier timeout is dropped first, so only the latest deadline fires.
     */
    protected void startTimeout(int timeout) {

        cancelTimeout();

        handler.sendEmptyMessageDelayed(timeoutMessageId, timeout);
    }

    protected void cancelTimeout() {

        if (handler.hasMessages(timeoutMessageId)) {

            handler.removeMessages(timeoutMessageId);
        }
    }

    protected SubmitHandlerState getState() {
        return state;
    }

    /**
     * Checks that the SEND_RECEIPT feature is allowed; the result is handled by
     * ValidationCallback.
     */
    private void requestReceiptDelivery() {

        new FeatureValidationRequest(SdkSettings.getAppContext().getPackageName(), "SEND_RECEIPT")
                .validate(new ValidationCallback(this));
    }

    /**
     * Requests a receipt print for the transaction ID in paymentResponse, as a bmp image for a
     * fixed printer model, with a bank copy.
     */
    final void submitReceiptData() {

        receiptSubmission = new PrintReceiptService();

        receiptSubmission.setAuthToken(request.getAuthToken());

        receiptSubmission.setTransactionId(paymentResponse.getTransactionRequestID());

        receiptSubmission.setAcceptImageType("bmp");

        receiptSubmission.setPrinterModel("POSzle");

        receiptSubmission.setBankCopy(true);

        receiptSubmission.printReceipt(new ReceiptCallback(this));
    }

    /**
     * Uses the default reversal reason 43, unlike handleTimeout, which records a customer
     * signature timeout.
     */
    final void onSignatureTimeout() {

        if (transactionData != null) {
            transactionData.setReversalReason(defaultReversalCode);
        }
        cancelTransaction();
    }

    /**
     * Stores the receipt bytes, null when signing on screen, and then notifies the caller that a
     * signature is awaited.
     */
    private void attachReceipt(byte[] receiptData) {

        paymentResponse.setReceiptData(receiptData);

        TaskExecutor.execute(new SignatureWaitNotifier(this));
    }

    protected void setRequest(SubmitRequestBase request) {
        this.request = request;
    }

    private void startTransaction() {

        // The reader expects the amount in minor units, so separators are stripped.
        Integer amountValue = Integer.valueOf(request.getAmount().replaceAll("\\.", "").replaceAll("\\,", ""));
        // The stripped value replaces the request amount, so "1,234.50" becomes "123450". Input
        // with other characters, or above Integer.MAX_VALUE, makes Integer.valueOf throw
        // NumberFormatException.
        request.setAmount(String.valueOf(amountValue));

        // Each start creates a new service on the reader's current connector, replacing any
        // earlier one.
        transactionService = new MIURATransactionService(this, ReaderController.getInstance().getConnector());

        MIURAPaymentRequest paymentRequest = buildPaymentRequest();

        if (paymentRequest != null) {
            AppLogger.log(logTag, "Start transaction......");
            transactionService.startTransactionWithAmount(paymentRequest);
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    private @interface SubmitStep {
        int KIND_NONE = 0;
        int KIND_PRIMARY = 1;
        int KIND_SECONDARY = 2;
    }

    /**
     * Source-only int constants for globalState; processState and onResume switch on them, and the
     * value is also sent as the state in some error reports.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface GlobalStateCode {

        int CODE_IDLE = 0;
        int CODE_INIT = 1;
        int CODE_READY = 2;
        int CODE_READER_INIT = 3;
        int CODE_TRANSACTION_SETUP = 4;
        int CODE_TRANSACTION = 5;
        int CODE_RECEIPT = 6;
        int CODE_DONE = 7;
    }

    /**
     * Declaration order is significant: isPaymentProgressing compares ordinals, and ordinals are
     * sent as the state in error reports.
     */
    public enum SubmitHandlerState {

        ChipAndPinSubmitHandlerStateInitial,
        ChipAndPinSubmitHandlerStateParseAccountSelectionFile,
        ChipAndPinSubmitHandlerStateWaitingForCard,
        ChipAndPinSubmitHandlerStateProcessing,
        ChipAndPinSubmitHandlerStateWaitingForApplicationSelection,
        ChipAndPinSubmitHandlerStateWaitingForPIN,
        ChipAndPinSubmitHandlerStateWaitingForOnlineAuthorisation,
        ChipAndPinSubmitHandlerStateWaitingForDuplicateTransFoundDecision,
        ChipAndPinSubmitHandlerStateWaitingForRemoveCard,
        ChipAndPinSubmitHandlerStateWaitingForSignature,
        ChipAndPinSubmitHandlerStateWaitingForSignatureVerification,
        ChipAndPinSubmitHandlerStateContactlessFallback,
        ChipAndPinSubmitHandlerStateCompleted,
        ChipAndPinSubmitHandlerStateCancelled;

        /**
         * Delegates to Enum.valueOf, so an unknown name throws IllegalArgumentException and null
         * throws NullPointerException.
         */
        public static SubmitHandlerState fromName(String name) {
            return Enum.valueOf(SubmitHandlerState.class, name);
        }

        /**
         * Returns a fresh array on each call, so callers can modify it without affecting the enum.
         */
        public static SubmitHandlerState[] copyValues() {
            return values().clone();
        }

        @Override
        public String toString() {
            // The prefix shows up in the log lines written by processState and handleErrors.
            return "ChipAndPinSubmitHandlerState: " + name();
        }
    }
}
