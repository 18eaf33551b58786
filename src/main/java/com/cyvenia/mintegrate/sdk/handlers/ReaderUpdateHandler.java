/*
 * Drives a card-reader update check as a small integer state machine whose states are listed in
 * ReaderState. State 0 needs a connected reader and moves to 1, which starts a CHECK_UPDATE access
 * check; a 200 response moves to 2, where ReaderUpdateManager takes over, and its security-check
 * signal moves to 3, which posts completion. Progress, retry requests, completion and errors reach
 * the caller through tasks posted to TaskExecutor, each of which rechecks the handler's callback,
 * so once destroy clears it later reports are dropped. The activity is registered with
 * ActivityTracker on construction and unregistered on destroy.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import android.app.Activity;

import com.cyvenia.mintegrate.chipandpin.driver.services.ReaderCommandService;
import com.cyvenia.mintegrate.core.DefaultCallback;
import com.cyvenia.mintegrate.core.ReaderUpdateCallback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.core.handler.RequestHandler;
import com.cyvenia.mintegrate.core.requests.RequestBase;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.dto.RegionConfigs;
import com.cyvenia.mintegrate.sdk.reader.ReaderController;
import com.cyvenia.mintegrate.sdk.utils.ActivityTracker;
import com.cyvenia.mintegrate.sdk.utils.ReaderUpdateManager;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;
import com.cyvenia.mintegrate.sdk.utils.TaskExecutor;
import com.cyvenia.mintegrate.sdk.validations.AccessValidator;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ReaderUpdateHandler implements RequestHandler, ReaderUpdateManager.ReaderUpdateListener {
    /**
     * Package-private fields read by the posted tasks and the validation callback; callback
     * becomes null after destroy.
     */
    ReaderUpdateCallback callback;
    Session session;
    int state = 0;
    private String tag = ReaderUpdateHandler.class.getSimpleName();
    private Activity activity;
    private AccessValidator validation;
    private ReaderUpdateManager updateManager;
    private RequestBase request;

    public ReaderUpdateHandler(RequestBase request, ReaderUpdateCallback callback, Session session, Activity activity)
            throws MintegrateException {
        this.session = session;
        this.request = request;
        this.callback = callback;
        this.activity = activity;

        // A null activity, request or callback throws here, before the activity is registered or
        // the update manager built; session is not checked.
        validateParams(activity, request, callback);

        ActivityTracker.register(this.activity);

        this.state = 0;

        // The offline flag comes from the region config for the running region and is handed
        // to the update manager.
        boolean offlineEnabled = RegionConfigs.getInstance().getConfig(SdkSettings.getRegion()).isOfflineEnabled();

        // The handler is the manager's listener, so its progress, failure, retry and
        // security-check events come back to the methods below.
        this.updateManager = new ReaderUpdateManager(this, offlineEnabled, false, this.request.getAuthToken());
    }


    @Override
    public void processState(Object obj) {
        switch (this.state) {

            case 0:
                if (ReaderController.getInstance().isConnected()) {
                    setState(1);
                    // Recursing runs state 1 within the same call, so a connected reader goes
                    // straight to the access check.
                    this.processState(obj);
                } else {
                    // With no reader connected the state stays 0, so a later processState checks
                    // the connection again.
                    this.postError(this.callback, this.session, 0, "",20000, 0, MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_OTHER);

                }
                break;

            case 1:
                this.startValidation("CHECK_UPDATE");
                break;

            case 2:
                if (this.updateManager != null) {
                    // The manager runs the update step; its outcome arrives through the listener
                    // methods, not a return value.
                    this.updateManager.handleState(null);
                    break;
                } else {
                    break;
                }

            case 3:
                // Completion is posted to the executor rather than called directly.
                TaskExecutor.post(new ReaderUpdateCompletionTask(this));
                break;

            default:
                // Any other state value is ignored.
                return;
        }
    }

    @Override
    public void validateParams(Object... paramVarArgs)
            throws MintegrateException {
        // The first null argument throws and the rest are not checked; an empty argument list
        // passes.
        int i = 0;
        int j = paramVarArgs.length;
        while (true) {
            if (i >= j) {
                return;
            }
            Object localObject = paramVarArgs[i];
            if (localObject == null) {
                throw new MintegrateException("Object passed to Mintegrate SDK is null");
            }
            i += 1;
        }
    }

    @Override
    public void destroy() {
        ActivityTracker.unregister(this.activity);
        if (this.updateManager != null) {
            this.updateManager.reset();
            this.updateManager = null;
        }
        // While a reader is connected, a cancel is sent through a new ReaderCommandService on the
        // current connector.
        if (ReaderController.getInstance().isConnected()) {
            new ReaderCommandService(ReaderController.getInstance().getConnector()).cancel();
        }
        this.cancelValidation();
        this.callback = null;
    }

    @Override
    public void onForeground() {
    }

    @Override
    public void cancel() {
        this.updateManager.reset();
        this.cancelValidation();
    }

    @Override
    public void onBackground() {
        this.cancelValidation();

        if (this.updateManager != null) {
            this.updateManager.reset();
        }

        // Backgrounding always posts an error with flags 0, after the access check is cancelled
        // and the manager reset.
        this.postError(this.callback, this.session, 90000, "Application is in background",45003, 0, MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_ACCESS_CONTROL_SERVER);
    }

    @Override
    public void onSecurityCheckStarted() {
        // Reaching the security check ends this handler's work: state 3 posts completion to the
        // caller.
        setState(3);
        processState(null);
    }

    @Override
    public void onUpdateStarted() {

    }

    @Override
    public void onProgress(float progress, String message) {
        // Each event is posted as its own task; note the task takes the message before the
        // progress.
        TaskExecutor.post(new ProgressUpdateTask(this, message, progress));
    }

    @Override
    public void onFailure(ErrorHolder holder) {
        int internalError = holder.getInternalError();
        // TMS is the default origin; the switch below changes it only when the manager is in
        // STATE_RKI.
        MintegrateError.DebugDetails.OriginStates origin = MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_TMS;

        // The manager is reset on failure unless the internal error is 10009 or 1008, in which
        // case it keeps its state.
        if ((this.updateManager != null) && (internalError != 10009) && (internalError != 1008)) {
            this.updateManager.reset();
        }
        switch (this.updateManager.getState()) {
            case STATE_TMS:
                origin = MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_TMS;
                break;
            case STATE_RKI:
                origin = MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_KEY_INJECTION;
                break;
        }
        // The handler's current state goes into the flags argument, for example 2 when the failure
        // comes during the update step.
        this.postError(this.callback, this.session, holder.getInternalError(), holder.getInternalErrorMessage(),holder.getExternalError(), this.state, origin);
    }

    @Override
    public void onRetryRequested() {
        // A retry request reaches the caller as onReaderUpdateRequired through a posted task.
        TaskExecutor.post(new ReaderUpdateRequiredTask(this));
    }

    private void cancelValidation() {
        if (this.validation != null) {
            this.validation.cancel();
        }
    }

    void setState(int i) {
        this.state = i;
    }

    /**
     * All errors from this handler and its validation callback pass through here, so they reach
     * the caller on the executor and only while the callback is set.
     */
    void postError(DefaultCallback callback, Session session, int internalError, String message, int externalError, int arch, MintegrateError.DebugDetails.OriginStates origin) {
        ErrorPostTask task = new ErrorPostTask(this, callback, session, internalError, message, externalError, arch, origin);

        TaskExecutor.post(task);
    }

    private void startValidation(String method) {
        this.validation = new AccessValidator(SdkSettings.getAppContext()
                .getPackageName(), method);

        // On a 200 response the callback moves the handler from 1 to 2 only if it is still in
        // state 1.
        this.validation.validate(new ReaderUpdateValidationCallback(this));
    }

    // Values held in the state field.
    @Retention(RetentionPolicy.SOURCE)
    private @interface ReaderState {
        int STATE_INITIAL = 0;
        int STATE_CHECK_UPDATE = 1;
        int STATE_APPLY_UPDATE = 2;
        int STATE_COMPLETED = 3;
    }
}
