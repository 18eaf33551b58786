/*
 * Static entry point that starts the SDK's login, payment and refund jobs and gives access to the
 * card reader link. Each submit call first pushes the URL and region settings into SdkSettings.
 * Given an activity, it also stores the activity's application context and initialises
 * SecureStorage. It then creates a Session and attaches the job's handler to it. Nothing runs
 * until the caller drives the session. Payment and refund handlers are attached directly, while
 * the login handler is wrapped in an anonymous RequestHandler. The reader manager is one shared
 * instance whose connect registers a listener that removes itself once the reader reports an
 * outcome.
 */
package com.cyvenia.mintegrate.sdk;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.cyvenia.mintegrate.core.PaymentCallback;
import com.cyvenia.mintegrate.core.RefundCallback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.core.requests.SubmitLoginRequest;
import com.cyvenia.mintegrate.core.requests.SubmitPaymentRequest;
import com.cyvenia.mintegrate.core.requests.SubmitRefundRequest;
import com.cyvenia.mintegrate.sdk.handlers.SubmitLoginHandler;
import com.cyvenia.mintegrate.sdk.handlers.SubmitPaymentHandler;
import com.cyvenia.mintegrate.sdk.handlers.SubmitRefundHandler;
import com.cyvenia.mintegrate.sdk.reader.ReaderController;
import com.cyvenia.mintegrate.sdk.reader.ReaderListener;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;
import com.cyvenia.mintegrate.sdk.utils.SecureStorage;
import com.mintpayments.mintegrate.deviceconnections.error.Error;

/**
 * The SDK's entry point. A card payment or refund runs in the SDK's own handler behind the Session
 * returned here; the caller starts it with Session.next(). The servers' address is the setting
 * "mintegrate.url" (a system property, default this machine, http://127.0.0.1:8089) and the region
 * the setting "mintegrate.region" (default the region given to setRegion, else nz_payclip), both
 * read again at each call.
 */
public class Mintegrate {
    /**
     * One instance for the whole process; getReaderConnectionManager returns this same object on
     * every call.
     */
    private static final ReaderConnectionManager readerConnectionManager = new ReaderConnectionManager();
    /**
     * Fallback for the "mintegrate.region" property; a value set here reaches SdkSettings only at
     * the next applySettings call.
     */
    private static String region = "nz_payclip";

    /** The merchant's region, a RegionConfigs key such as nz_payclip or au_mintmpos. */
    public static void setRegion(String name) {
        region = name;
    }

    /** The merchant login; the LoginResponse's auth token is what payments and refunds send. */
    public static Session submitLogin(SubmitLoginRequest request, SubmitLoginRequest.LoginCallback callback,
                                      Activity activity) throws MintegrateException {
        // Runs before the handler is built, so SdkSettings already holds this call's URL and
        // region when the handler exists.
        initialise(activity);
        final Session session = new Session();
        final SubmitLoginHandler login = new SubmitLoginHandler(request, callback, session);
        // The login handler is not attached itself; this anonymous RequestHandler forwards
        // processState, cancelPayment and closeSession to its advance, cancel and destroy.
        session.setHandler(new com.cyvenia.mintegrate.core.handler.RequestHandler() {
            public void processState(Object data) { login.advance(data); }

            public void cancelPayment() { login.cancel(); }

            public void closeSession() { login.destroy(); }
        });
        return session;
    }

    public static Session submitPayment(SubmitPaymentRequest request, PaymentCallback callback, Activity activity)
            throws MintegrateException {
        initialise(activity);
        Session session = new Session();
        // Unlike login, the payment handler is attached directly and also receives the session and
        // the activity.
        session.setHandler(new SubmitPaymentHandler(request, callback, session, activity));
        return session;
    }

    public static Session submitRefund(SubmitRefundRequest request, RefundCallback callback, Activity activity)
            throws MintegrateException {
        initialise(activity);
        Session session = new Session();
        session.setHandler(new SubmitRefundHandler(request, callback, session, activity));
        return session;
    }

    public static ReaderConnectionManager getReaderConnectionManager() {
        // Refreshes URL and region, but unlike the submit calls it does not set the app context or
        // initialise SecureStorage.
        applySettings();
        return readerConnectionManager;
    }

    private static void applySettings() {
        // The one URL is used for the base, auth and payments addresses alike.
        String url = System.getProperty("mintegrate.url", "http://127.0.0.1:8089");
        // The system property wins over the setRegion value; e.g. with the property unset and
        // setRegion("au_mintmpos") called earlier, SdkSettings receives au_mintmpos.
        SdkSettings.setRegion(System.getProperty("mintegrate.region", region));
        SdkSettings.setBaseUrl(url);
        SdkSettings.setAuthUrl(url);
        SdkSettings.setPaymentsUrl(url);
    }

    private static void initialise(Activity activity) {
        applySettings();
        // With a null activity only the settings are applied; the context and secure storage keep
        // whatever an earlier call set.
        if (activity == null) return;
        Context context = activity.getApplicationContext();
        SdkSettings.setAppContext(context);
        SecureStorage.init(context);
    }

    /** The card reader link: whether a reader is connected, and connecting one. */
    public static class ReaderConnectionManager {
        public boolean isReaderConnected() {
            // Asks the shared ReaderController singleton, so a connection made through any other
            // path counts too.
            return ReaderController.getInstance().isConnected();
        }

        public void connect(BluetoothDevice device, final ReaderConnectionListener listener) {
            // The listener is registered before connect() starts, so the outcome event has a
            // receiver when it arrives.
            ReaderController.getInstance().addListener(new ReaderListener() {
                public void onConnecting() {
                }

                public void onConnected() {
                    // Removes itself before reporting, so later reader events no longer reach this
                    // caller's listener.
                    ReaderController.getInstance().removeListener(this);
                    listener.onCompletion();
                }

                public void onConnectionError(Error error) {
                    ReaderController.getInstance().removeListener(this);
                    MintegrateError.Error failure = new MintegrateError.Error();
                    // Every connection failure is reported with the fixed code 20000, carrying the
                    // reader error's own message.
                    failure.setCode(20000);
                    failure.setMessage(error.getMessage());
                    listener.onError(failure);
                }

                // Connecting, lost-connection and data events are ignored and do not remove the
                // listener; only connected and error do.
                public void onConnectionLost() {
                }

                public void onDataReceived(byte[] data) {
                }
            });
            ReaderController.getInstance().connect(device);
        }
    }
}
