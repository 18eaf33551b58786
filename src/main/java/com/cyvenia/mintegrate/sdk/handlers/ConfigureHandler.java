/*
 * Applies a configure request in one synchronous step: an optional signature-verification PIN is
 * encrypted through SecureStorage and saved to shared preferences, the signature-verification
 * switch is saved when the request sets it, and the caller's callback is completed. The handler
 * starts in Initial and only that state does work. The state is never moved to Completed or
 * Cancelled, so each processState call repeats the saves and the completion. Cancel and the
 * lifecycle hooks do nothing.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.DefaultCallback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.core.handler.RequestHandler;
import com.cyvenia.mintegrate.core.requests.ConfigureRequest;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;
import com.cyvenia.mintegrate.sdk.utils.SecureStorage;
import com.cyvenia.mintegrate.sdk.utils.SharedPreferencesUtil;

public class ConfigureHandler implements RequestHandler {
    private static final String TAG = "ConfigureHandler";
    private DefaultCallback callback;
    private ConfigureRequest request;
    private Session session;
    private ConfigureState state = ConfigureState.Initial;

    public ConfigureHandler(ConfigureRequest request, DefaultCallback callback, Session session)
            throws MintegrateException {
        this.request = request;
        //validate request and callback
        this.validateParams(request, callback);

        this.state = ConfigureState.Initial;
        this.callback = callback;
        this.session = session;

    }

    @Override
    public void processState(Object param) {
        switch (this.state) {
            case Initial:
                // A null or empty PIN skips savePin, so nothing is written for the PIN.
                if (this.request.getSignatureVerificationPIN() != null && !this.request.getSignatureVerificationPIN().isEmpty()) {
                    //encrypt then save pin
                    SharedPreferencesUtil.savePin(SecureStorage.getInstance().encrypt(request.getSignatureVerificationPIN()), SdkSettings.getAppContext());
                }

                // Boolean wrapper: null means the request did not set it, and no status is
                // written.
                if (this.request.isEnableSignatureVerification() != null) {

                    SharedPreferencesUtil.saveSignatureStatus(request.isEnableSignatureVerification(), SdkSettings.getAppContext());
                }

                // Completion is reported on the thread that called processState, before it
                // returns.
                this.callback.onCompletion(this.session);

                break;

            //ignore completed state and fall to default
            default:
                break;
        }

    }

    @Override
    public void cancel() {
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

    @Override
    public void destroy() {
    }

    @Override
    public void onForeground() {
    }

    @Override
    public void onBackground() {
    }

    enum ConfigureState {
        Initial, Completed, Cancelled;

        public static ConfigureState fromString(String name) {
            // Enum.valueOf matches case-sensitively and throws IllegalArgumentException for a name
            // that matches no constant.
            return ConfigureState.valueOf(ConfigureState.class, name);
        }

        /**
         * Returns a copy of <code>ConfigureState.values()</code>.
         */
        public static ConfigureState[] copyOfValues() {
            return values().clone();
        }
    }
}
