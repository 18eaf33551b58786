/*
 * Drives a connected card reader through a catch-up sequence tracked in the state field: read
 * device info, optionally register the reader, run a TMS configuration update, inject keys, then
 * re-read device info or store it, and finish. handleState acts on the current state. The
 * device-info, registration, TMS, key-injection and connection callbacks set the next state and
 * call handleState again, so the flow moves through asynchronous callbacks rather than one loop.
 * Bytes from the reader are routed by state to the device-info service, the TMS handler or the
 * key-injection handler. tmsCompleted marks the TMS pass after key injection, and cancel, reset
 * and resetFlags return to STATE_INITIAL.
 */
package com.cyvenia.mintegrate.sdk.utils;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.response.MIURAGetDeviceInfoResponse;
import com.cyvenia.mintegrate.chipandpin.driver.services.MIURADisplayMessageService;
import com.cyvenia.mintegrate.chipandpin.driver.services.MIURAGetDeviceInfoService;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.dto.RegionConfigs;
import com.cyvenia.mintegrate.sdk.handlers.KeyInjectionHandler;
import com.cyvenia.mintegrate.sdk.handlers.TmsUpdateHandler;
import com.cyvenia.mintegrate.sdk.reader.ReaderController;
import com.cyvenia.mintegrate.sdk.reader.ReaderListener;
import com.cyvenia.mintegrate.sdk.validations.DeviceRegisterRequest;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance receives device-info results, key-injection events, TMS events and reader
 * connection and data events. It registers itself with the ReaderController singleton in
 * STATE_INIT_READER_INFO and unregisters in STATE_COMPLETED, in reset and in onError.
 */
public class ReaderUpdateManager implements MIURAGetDeviceInfoService.MIURADeviceInfoServiceListener, KeyInjectionHandler.KeyInjectionCallback, TmsUpdateHandler.TmsListener, ReaderListener {
    private final String TAG = ReaderUpdateManager.class.getName();
    /**
     * Package-visible so RegistrationCallback can set the next state before calling handleState;
     * handleState, onConnected and onDataReceived all branch on it.
     */
    ReaderUpdateState state = ReaderUpdateState.STATE_INITIAL;

    // Services required for the catch-up process
    private MIURAGetDeviceInfoService deviceInfoService;
    private TmsUpdateHandler tmsHandler;
    private KeyInjectionHandler rkiHandler;

    private MIURAGetDeviceInfoResponse deviceInfoResponse;
    private BluetoothDevice selectedDevice;

    /**
     * Set by onFinished. After key injection, or on the TMS pass that follows it, false means
     * device info is read again, while true means storeDeviceInfo finishes the flow directly.
     */
    private boolean emptyTmsResponse = false;

    /**
     * Read by DeferredStateRunnable and onConnectionError: while set, deferred continuation skips
     * handleState and a connection error does not trigger a reconnect. Cleared by resume and by
     * resetFlags.
     */
    AtomicBoolean cancelled = new AtomicBoolean(false);
    ReaderUpdateListener listener;
    DeviceRegisterRequest registrationService;
    /**
     * Taken from SdkSettings when the manager is built; used for SharedPreferences access and by
     * RegisteredToastRunnable, which checks it for null.
     */
    Context context = SdkSettings.getAppContext();

    /**
     * Consulted only after the first device-info read, to insert registration before TMS; reset
     * also uses it to decide whether to cancel registrationService.
     */
    private boolean activationRequired = false;

    /**
     * When false, needsUpdate returns true at once, so the TMS step runs on every pass.
     */
    private boolean settingsCheckEnabled = false;

    private String apiKey;

    // if tms is completed successfully, that's a flag to know if we're in the second round
    // after reader get reconnected
    private boolean tmsCompleted = false;

    /**
     * Only stores the arguments; nothing starts until handleState runs in STATE_INITIAL or resume
     * connects a device.
     */
    public ReaderUpdateManager(ReaderUpdateListener listener, boolean activationRequired, boolean settingsCheckEnabled, String apiKey) {
        this.listener = listener;
        this.activationRequired = activationRequired;
        this.settingsCheckEnabled = settingsCheckEnabled;
        this.apiKey = apiKey;
    }

    /**
     * item is read only in STATE_TMS, where it must be the MIURAGetDeviceInfoResponse just
     * obtained; other states ignore it. Some branches change state and recurse synchronously,
     * others start asynchronous work whose callback advances the state.
     */
    public void handleState(Object item) {
        switch (state) {
            case STATE_INITIAL:
                // This branch never connects; when disconnected it only reports an error, and the
                // state stays STATE_INITIAL so a later call checks again.
                if (ReaderController.getInstance().isConnected()) {
                    state = ReaderUpdateState.STATE_INIT_READER_INFO;
                    handleState(null);
                } else {
                    if (listener != null) {
                        ErrorHolder errorHolder = new ErrorHolder();

                        errorHolder.setExternalError(20000);
                        errorHolder.setInternalError(0);
                        errorHolder.setInternalErrorMessage("");
                        listener.onFailure(errorHolder);
                    }
                }
                break;
            case STATE_INIT_READER_INFO:
               // Registered before the request so onDataReceived receives the reader's reply
               // bytes.
               ReaderController.getInstance().addListener(this);
                requestDeviceInfo();
                break;
            case STATE_READER_ACTIVATION:
                // Uses the field stored by onDeviceInfoCompletion; the outcome continues in
                // RegistrationCallback.
                startRegistration(deviceInfoResponse);
                break;
            case STATE_TMS:
                // This local shadows the field; callers pass either the fresh response from
                // onDeviceInfoCompletion or the one held by RegistrationCallback.
                MIURAGetDeviceInfoResponse deviceInfoResponse = (MIURAGetDeviceInfoResponse) item;

                if (needsUpdate(deviceInfoResponse)) {
                    MIURADisplayMessageService disMessageService = new MIURADisplayMessageService(ReaderController.getInstance().getConnector());
                    disMessageService.showMessage("Checking-Updates");

                    if (tmsHandler == null)
                    {
                        tmsHandler = new TmsUpdateHandler(this);
                    }
                    tmsHandler.setDeviceInfo(deviceInfoResponse);
                    // The first pass, before key injection, passes true; any pass after
                    // finishKeyInjection has set tmsCompleted passes false.
                    if (!tmsCompleted){
                        tmsHandler.startValidation(true);
                    } else {
                        tmsHandler.startValidation(false);
                    }
                } else {
                    state = ReaderUpdateState.STATE_COMPLETED;
                    handleState(null);
                }
                break;
            case STATE_WAITING_FOR_TMS_CONFIRMATION:
                // The state returns to STATE_TMS before the handler reprocesses its response, so
                // later bytes and callbacks route to TMS again. This case is reached when
                // handleState is called after onCustomizationMissing.
                state = ReaderUpdateState.STATE_TMS;
                if (tmsHandler != null) {
                    tmsHandler.processResponseData();
                }
                break;
            case STATE_RKI:
                // A new handler is built each time. When disconnected, only a reconnect is
                // requested; onConnected starts the handler because the state is STATE_RKI.
                rkiHandler = new KeyInjectionHandler(this);
                if (ReaderController.getInstance().isConnected()) {
                    rkiHandler.start();
                } else {
                    ReaderController.getInstance().reconnect();
                }
                break;
            case STATE_POST_READER_INFO:
             // onDeviceInfoCompletion then moves to STATE_TMS, since activation is chosen only
             // from STATE_INIT_READER_INFO.
             requestDeviceInfo();
                break;
            case STATE_COMPLETED:
                // The state is already STATE_INITIAL by the time onSecurityCheckStarted is
                // delivered.
                state = ReaderUpdateState.STATE_INITIAL;
                ReaderController.getInstance().removeListener(this);
                listener.onSecurityCheckStarted();
                break;
        }
    }

    /**
     * When disconnected it only reconnects; onConnected's default branch then re-enters
     * handleState through DeferredStateRunnable, and in either READER_INFO state that calls this
     * method again.
     */
    private void requestDeviceInfo() {

        if (ReaderController.getInstance().isConnected()) {
            deviceInfoService = new MIURAGetDeviceInfoService(this, false, ReaderController.getInstance().getConnector());
            deviceInfoService.getDeviceInfo(ReaderController.getInstance().getActiveDevice().getName());
        } else {
            ReaderController.getInstance().reconnect();
        }
    }

    /**
     * Sets STATE_COMPLETED before writing, so callers that get true just call handleState(null) to
     * finish. On JSONException the state still reads STATE_COMPLETED, the error goes through
     * onTmsError and false stops the caller.
     */
    private boolean storeDeviceInfo(MIURAGetDeviceInfoResponse deviceInfoResponse) {
        int tsmVersion = ConfigVersionUtil.getVersion(deviceInfoResponse.getConfigFileArray(), "4.1.2.1");
        try {
            state = ReaderUpdateState.STATE_COMPLETED;
            JSONArray array = DeviceInfoUtil.updateDeviceInfo(SharedPreferencesUtil.getDeviceInfo(context), tsmVersion, SdkSettings.getReaderSerialNumber());
            SharedPreferencesUtil.putDeviceInfo(array, context);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorHolder errorHolder = new ErrorHolder();
            errorHolder.setExternalError(45003);
            if (e.getMessage() != null) {
                errorHolder.setInternalErrorMessage(e.getMessage());
            }
            onTmsError(errorHolder);
            return false;
        }
    }

    /**
     * Returns false only when settings checks are on, a stored record for this reader serial has a
     * signature equal to the current config version, a terminal settings file version is stored,
     * and fewer whole minutes than the region timeout have passed since the record's date. A JSON
     * error on any record means update.
     */
    private boolean needsUpdate(MIURAGetDeviceInfoResponse deviceInfoResponse) {
        if (!settingsCheckEnabled) {
            return true;
        }
        int tmsVersion = ConfigVersionUtil.getVersion(deviceInfoResponse.getConfigFileArray(), "4.1.2.1");

        // Note: normalizing the serial number is not necessary, because across the system, it has already been performed.
        Date date = new Date(System.currentTimeMillis());
        String version = "";

        JSONArray array = SharedPreferencesUtil.getDeviceInfo(context.getApplicationContext());
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                String serialNumber = object.getString("serialnumber");
                // Records are matched against SdkSettings.getReaderSerialNumber(), which
                // onDeviceInfoCompletion sets to the normalized serial number.
                if (serialNumber != null && serialNumber.compareTo(SdkSettings.getReaderSerialNumber()) == 0) {
                    if (!object.isNull("signature")) {
                        version = object.getString("signature");
                    }
                    if (!object.isNull("date")) {
                        // The date is stored as a string of epoch milliseconds.
                        Long timeStamp = Long.valueOf(object.getString("date"));
                        date = new Date(timeStamp.longValue());
                    }
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return true;
            }
        }

        if (SharedPreferencesUtil.getTerminalSettingsFileVersion(context).isEmpty()) {
            return true;
        }

        Date now = new Date(System.currentTimeMillis());
        long diffInMillis = now.getTime() - date.getTime();
        // Long division happens before widening to double, so the result is whole minutes: 179999
        // ms gives 2.0, not about 3.
        double diffMinutes = diffInMillis / (1000 * 60);
        // Example: signature "7", current version 7, 2 minutes elapsed, timeout 5; 2 >= 5 is
        // false, so this returns false and TMS is skipped. At 5 minutes it returns true. The
        // signature is compared without regard to case.
        if (!version.isEmpty() && version.equalsIgnoreCase(String.valueOf(tmsVersion)) && !(diffMinutes >= RegionConfigs.getInstance().getConfig(SdkSettings.getRegion()).getTimeout())) {
            return false;
        }
        return true;
    }


    /**
     * Clears cancelled. Only when idle and disconnected does it connect to a device, and that
     * connection continues the flow through onConnected's default branch.
     */
    public void resume() {
        cancelled.compareAndSet(true, false);
        if (state == ReaderUpdateState.STATE_INITIAL && !ReaderController.getInstance().isConnected()) {
            selectBluetoothDevice();
        }
    }

    /**
     * When idle, only disconnects and the flag stays set. Otherwise reset tears everything down
     * and resetFlags clears cancelled again, so after a mid-flow cancel the flag ends false.
     */
    public void cancel() {
        cancelled.compareAndSet(false, true);

        // If we aren't connected to anything, there is no point trying to
        // cancel a TMS request that hasn't been sent. Otherwise we need to
        // cancel any on-going TMS request.
        if (state == ReaderUpdateState.STATE_INITIAL) {
            ReaderController.getInstance().disconnect();
        } else {
            // reset() returns the state to STATE_INITIAL, so remember it first
            boolean keyInjectionRunning = state == ReaderUpdateState.STATE_RKI;
            reset();
            notifyError(
                    keyInjectionRunning
                            ? 45006
                            : 45003,
                    0,
                    "");
        }
    }

    /**
     * registrationService keeps the request; RegistrationCallback ignores any result once that
     * field is null, as it is after reset when activation is required.
     */
    private void startRegistration(MIURAGetDeviceInfoResponse deviceInfo) {
        final String serialNumber = deviceInfo.getDeviceSerialNumber();
        registrationService = new DeviceRegisterRequest(apiKey, serialNumber, "");
        registrationService.register(new RegistrationCallback(this, deviceInfo));
    }

    /**
     * Package-visible so RegistrationCallback reports through it; the arguments are reordered for
     * ErrorFactory.create.
     */
    final void notifyError(int externalCode, int internalCode, String message) {
        if (listener != null) {
            listener.onFailure(ErrorFactory.create(message, internalCode, externalCode));
        }
    }


    public ReaderUpdateState getState() {
        return state;
    }

   @Override
    public void onDeviceInfoCompletion(MIURAGetDeviceInfoResponse deviceInfoResponse) {
        if(deviceInfoService != null) {
            deviceInfoService.closeDeviceInfoService();
            deviceInfoService = null;
        }

        AppLogger.log(TAG, "onDeviceInfoComplete");

        this.deviceInfoResponse = deviceInfoResponse;

        // An incompatible reader ends the flow here with the state unchanged and this manager
        // still registered as a reader listener.
        if (!DeviceInfoUtil.isCompatible(this.deviceInfoResponse, false)) {
            notifyError(
                    20002,
                    20002,
                    "The connected card reader is incompatible with this app.");
            return;
        }


        if (deviceInfoResponse != null) {
            SdkSettings.setReaderSerialNumber(DeviceInfoUtil.normalizeSerialNumber(deviceInfoResponse.getDeviceSerialNumber()));

            // An empty info map turns reader contactless off. An empty map or one with no "hardware"
            // entry gives device type "M010".
            if (deviceInfoResponse.getDeviceInfo().size() > 0) {
                if (deviceInfoResponse.getDeviceInfo().containsKey("contactless")) {
                    SdkSettings.setReaderContactless(true);
                } else {
                    SdkSettings.setReaderContactless(false);
                }
                if (deviceInfoResponse.getDeviceInfo().containsKey("hardware")) {
                    String hardware = (String) deviceInfoResponse.getDeviceInfo().get("hardware");
                    // Example: "m012-x" gives "M012". A hardware value of "-" splits into an empty
                    // array, which gives "M010".
                    String[] listStr = hardware.split("-");
                    if (listStr.length > 0) {
                        SdkSettings.setDeviceType(listStr[0].toUpperCase());
                    } else {
                        SdkSettings.setDeviceType("M010");
                    }
                } else {
                    SdkSettings.setDeviceType("M010");
                }
            } else {
                SdkSettings.setReaderContactless(false);
                SdkSettings.setDeviceType("M010");
            }
        }

        // Activation is possible only on the first read; the read after key injection always goes
        // to STATE_TMS.
        if (state == ReaderUpdateState.STATE_INIT_READER_INFO && activationRequired) {
            // go into regular catch up process
            state = ReaderUpdateState.STATE_READER_ACTIVATION;
        } else {
            state = ReaderUpdateState.STATE_TMS;
        }

        handleState(this.deviceInfoResponse);
    }

    /**
     * Returns the flags to their initial values and unregisters, disconnects only while a
     * reconnect is in progress, then stops and drops each helper, so later callbacks that check
     * these fields find null.
     */
    public void reset() {
        // Disconnect from the reader if we aren't already
        // and disable any auto-connect behaviours.
        resetFlags();

        ReaderController.getInstance().removeListener(this);
        if (ReaderController.getInstance().isReconnecting()) {
            ReaderController.getInstance().disconnect();
        }

        // Stop any on-going background processing
        if (activationRequired && registrationService != null) {
            registrationService.cancel();
            registrationService = null;
        }
        if (deviceInfoService != null) {
            deviceInfoService.closeDeviceInfoService();
            deviceInfoService = null;
        }

        if (tmsHandler != null) {
            tmsHandler.reset();
            tmsHandler = null;
        }
        if (rkiHandler != null) {
            rkiHandler.stop();
            rkiHandler = null;
        }
    }

    /**
     * Connects to the first device in the list; with none available nothing happens and the
     * listener is not called.
     */
    private void selectBluetoothDevice() {
        if (!BTUtils.isBluetoothEnabled()) {
            ErrorHolder errorHolder = new ErrorHolder();
            errorHolder.setExternalError(0);
            errorHolder.setInternalErrorMessage("Bluetooth on your phone is not enabled.");
            listener.onFailure(errorHolder);
            return;
        }
        List<BluetoothDevice> devices = BTUtils.getAvailableDevices();

        if (devices.size() == 0) {
            // Do nothing in this state
        } else {
            selectedDevice = devices.get(0);
            ReaderController.getInstance().connect(selectedDevice);
        }
    }

    @Override
    public void onError(MIURAError error) {

        ReaderController.getInstance().removeListener(this);

        int errorCode = 45010;
        switch (error.getErrorCode()) {
            case 1005:
            case 1006:
                deviceInfoService.closeDeviceInfoService();
                deviceInfoService = null;
                break;
            case 1007:
                state = ReaderUpdateState.STATE_INITIAL;
                errorCode = 20000;
                deviceInfoService.closeDeviceInfoService();
                deviceInfoService = null;
                break;
            default:
                break;
        }
        notifyError(errorCode, error.getErrorCode(), error.getErrorMessage());
    }

    @Override
    public void notifyCancelled() {
        if (listener != null) {
            listener.onUpdateStarted();
        }
    }


    // PUBLIC INTERFACE METHODS

    @Override
    public void reportError(ErrorHolder errorHolder) {
        rkiHandler.stop();
        rkiHandler = null;

        if (listener != null) {
            listener.onFailure(errorHolder);
        }
    }

    @Override
    public void reportProgress(float progress) {
        if (listener != null) {
            listener.onProgress(progress, "Updating Security Settings");
        }
    }

    @Override
    public void finishKeyInjection() {

        if (rkiHandler != null) {
            rkiHandler.stop();
            rkiHandler = null;
        }

        tmsCompleted = true;

        if (!emptyTmsResponse) {
            state = ReaderUpdateState.STATE_POST_READER_INFO;
            handleState(null);
        } else {
            if (storeDeviceInfo(deviceInfoResponse)) {
                handleState(null);
            }
        }
    }

    @Override
    public void notifyStarted() {
        if (listener != null) {
            listener.onProgress(0, "Checking Security Updates");
        }
    }

    @Override
    public void onStatus(int statusCode, String statusMessage) {
        if (listener != null) {
            listener.onProgress(statusCode, statusMessage);
        }
    }

    @Override
    public void onTmsError(ErrorHolder errorHolder) {
        // tmsHandler may already be cleared when this is reached from storeDeviceInfo.
        if (tmsHandler != null) {
            tmsHandler.reset();
            tmsHandler = null;
        }

        notifyError(errorHolder.getExternalError(), errorHolder.getInternalError(), errorHolder.getInternalErrorMessage());
    }

    @Override
    public void onFinished(boolean tmsUpdated, boolean emptyTmsResponse) {
        AppLogger.log(TAG, "TMS complete");

        if (tmsHandler != null) {
            tmsHandler.reset();
            tmsHandler = null;
        }

        this.emptyTmsResponse = emptyTmsResponse;

        // if the tmscompleted is false, go to key injection
        if (!tmsCompleted) {
            state = ReaderUpdateState.STATE_RKI;
            handleState(null);
        } else {
            if (SdkSettings.isTestMode()) {
                state = ReaderUpdateState.STATE_COMPLETED;
                handleState(null);
                return;
            } else {
                if (!emptyTmsResponse) {
                    state = ReaderUpdateState.STATE_POST_READER_INFO;
                    handleState(null);
                } else {
                    if (storeDeviceInfo(deviceInfoResponse)) {
                        handleState(null);
                    }
                }
            }
        }
    }

    @Override
    public void onValidationStart() {
        if (listener == null) {
            return;
        }
        // The message depends on whether the handler reports itself already validated.
        if (!tmsHandler.isValidated()) {
            listener.onProgress(0, "Checking for Updates");
        } else {
            listener.onProgress(0, "Verifying Configurations");
        }
    }

    @Override
    public void onStreamingStart() {
        requestDeviceInfo();
    }

    @Override
    public void onCustomizationMissing() {
        if (listener != null) {
            // The state changes only when a listener exists to receive onRetryRequested.
            state = ReaderUpdateState.STATE_WAITING_FOR_TMS_CONFIRMATION;
            listener.onRetryRequested();
        }
    }

    @Override
    public void onConnecting() {
    }

    @Override
    public void onConnected() {
        switch (state) {
            case STATE_TMS:
                tmsHandler.startStreaming(true);
                break;
            case STATE_RKI:
                rkiHandler.start();
                break;
            default:
                TaskExecutor.execute(new DeferredStateRunnable(this));
        }
    }

    @Override
    public void onConnectionError(com.mintpayments.mintegrate.deviceconnections.error.Error error) {
        if (!cancelled.get()) {
            ReaderController.getInstance().reconnect();
        }
    }

    @Override
    public void onConnectionLost() {
    }

    @Override
    public void onDataReceived(byte[] byteResult) {
        AppLogger.log(" ReaderUpdateManager : current state : "+ state.toString());
        AppLogger.log(" ReaderUpdateManager : onResponseReceived: " + Arrays.toString(byteResult));
        switch (state) {
            case STATE_TMS:
                if (tmsHandler != null) {
                    tmsHandler.onDataReceived(byteResult);
                }
                break;
            case STATE_RKI:
                if (rkiHandler != null) {
                    rkiHandler.sendData(byteResult);
                }
                break;
            case STATE_INIT_READER_INFO:
            case STATE_POST_READER_INFO:
                if (deviceInfoService != null) {
                    deviceInfoService.onDataReceived(byteResult);
                }
                break;
        }
    }

    /**
     * Leaves the cancelled flag false whatever it was, which is why cancel's flag does not survive
     * reset.
     */
    private void resetFlags() {
        state = ReaderUpdateState.STATE_INITIAL;
        emptyTmsResponse = false;
        tmsCompleted = false;
        cancelled.compareAndSet(true, false);

    }

    /**
     * The declared order follows the flow, but the code switches on names and does not rely on
     * ordinals.
     */
    public enum ReaderUpdateState {
        STATE_INITIAL,
        STATE_INIT_READER_INFO,
        STATE_READER_ACTIVATION,
        STATE_WAITING_FOR_TMS_CONFIRMATION,
        STATE_TMS,
        STATE_RKI,
        STATE_POST_READER_INFO,
        STATE_COMPLETED;

        public static ReaderUpdateState fromName(String value) {
            // Enum.valueOf throws IllegalArgumentException for a name that is not declared.
            return Enum.valueOf(ReaderUpdateState.class, value);
        }

        public static ReaderUpdateState[] getValues() {
            return values().clone();
        }
    }

    /**
     * onProgress receives either a progress value or, through onStatus, a TMS status code in the
     * progress argument.
     */
    public interface ReaderUpdateListener {
        void onProgress(float progress, String message);
        void onFailure(ErrorHolder errorHolder);
        void onSecurityCheckStarted();
        void onUpdateStarted();
        void onRetryRequested();
    }
}
