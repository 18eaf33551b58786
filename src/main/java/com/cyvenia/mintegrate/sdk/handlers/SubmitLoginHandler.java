/*
 * Runs the login flow as a state machine that the caller steps with advance, passing user input
 * where a state needs it. From Login it runs the access check. LoginAccessCallback then requests
 * an auth token with the user id and PIN. LoginSessionCallback either finishes through
 * continueAfterAuth or pauses for terms. Advance then leads through user activation, an activation
 * code, a new PIN and LoginAuthCallback. Each pending service request sits in its own field, which
 * its callback clears and cancelValidations cancels.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.core.handlers.RequestHandler;
import com.cyvenia.mintegrate.core.requests.SubmitLoginRequest;
import com.cyvenia.mintegrate.core.responses.AuthenticationResponse;
import com.cyvenia.mintegrate.core.responses.LoginResponse;
import com.cyvenia.mintegrate.core.responses.SettingsResponse;
import com.cyvenia.mintegrate.sdk.dto.RegionConfigs;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;
import com.cyvenia.mintegrate.sdk.validations.ActivationService;
import com.cyvenia.mintegrate.sdk.validations.AuthTokenService;
import com.cyvenia.mintegrate.sdk.validations.ChangePinRequest;
import com.cyvenia.mintegrate.sdk.validations.SettingsRequest;
import com.cyvenia.mintegrate.sdk.validations.ValidationRequest;

public class SubmitLoginHandler implements RequestHandler {
    private static final String TAG = "SubmitLoginHandler";
    /**
     * This is read once in the constructor from the region configuration and does not change for
     * the life of the handler.
     */
    private boolean settingsRequired = false;
    private String userId;
    private String userPin;
    private String authToken;

    /**
     * Each of these five fields holds the request in flight for one step, so cancelValidations can
     * stop whichever one is pending.
     */
    AuthTokenService credentialsValidation;
    ActivationService activationValidation;
    ChangePinRequest pinValidation;
    ValidationRequest loginValidation;
    SettingsRequest settingsValidation;
    /**
     * LoginSessionCallback or LoginAuthCallback sets this field. continueAfterAuth and
     * completeLogin read the token from it, so it must be set before either of them runs.
     */
    AuthenticationResponse authResponse;
    Session session;
    SubmitLoginRequest.LoginCallback callback;
    LoginState state;
    SubmitLoginRequest request;

    public SubmitLoginHandler(SubmitLoginRequest request, SubmitLoginRequest.LoginCallback callback, Session session)
            throws MintegrateException {
        this.session = session;
        this.request = request;
        this.callback = callback;
        this.state = LoginState.SubmitLoginHandlerStateLogin;
        // Throws MintegrateException on a null request or callback.
        this.checkArguments(request, callback);
        // checkArguments has already thrown if this region has no configuration, so
        // getConfig is not null here. The flag decides in continueAfterAuth whether settings are
        // fetched.
        this.settingsRequired = RegionConfigs.getInstance().getConfig(SdkSettings.getRegion()).isSettingsRequired();
    }

    @Override
    public void advance(Object object) {
        switch (this.state) {
            case SubmitLoginHandlerStateLogin:
                // The id and PIN are copied here for validateCredentials and completeLogin. A
                // later PIN change overwrites userPin.
                this.userId = request.getUserID();
                this.userPin = request.getUserPin();
                this.submitLogin();
                break;
            // Leaving the terms state takes no input. It only moves on and asks the caller for the
            // activation code.
            case SubmitLoginHandlerStateWaitingForTerms:
                this.state = LoginState.SubmitLoginHandlerStateWaitingForUserActivation;
                this.callback.onWaitForUserActivation(this.session);
                break;
            case SubmitLoginHandlerStateWaitingForUserActivation:
                // object must be the activation code as a String; any other type throws
                // ClassCastException.
                this.validateActivation(object);
                break;
            case SubmitLoginHandlerStateWaitingForChangePIN:
                // object must be the new PIN as a String.
                this.validatePin(object);
                break;
            default:
                break;
        }
    }

    private void validatePin(final Object ob) {
        String pin = (String) ob;
        // The new PIN replaces the stored one, so completeLogin returns it in the LoginResponse.
        this.userPin = pin;
        this.pinValidation = new ChangePinRequest();
        this.pinValidation.setPin(pin);
        // The token comes from the request, where LoginTokenCallback stored the one returned by
        // activation.
        this.pinValidation.setAuthToken(this.request.getAuthToken());
        this.pinValidation.submit(new LoginAuthCallback(this));
    }

    private void validateActivation(Object ob) {
        String code = (String) ob;
        this.activationValidation = new ActivationService();
        this.activationValidation.setActivationCode(code);
        this.activationValidation.setAuthToken(this.request.getAuthToken());
        this.activationValidation.activate(new LoginTokenCallback(this));
    }

    private void submitLogin() {
        this.loginValidation = new ValidationRequest(SdkSettings.getAppContext().getPackageName(), "LOGIN");
        this.loginValidation.validate(new LoginAccessCallback(this));
    }

    /**
     * This only cancels pending requests and leaves the state unchanged.
     */
    @Override
    public void reset() {
        this.cancelValidations();
    }

    @Override
    public void cancel() {
        this.cancelValidations();
    }

    /**
     * Each pending request is cancelled and its field cleared. Calling this again, or when nothing
     * is pending, does nothing.
     */
    private void cancelValidations() {
        if (this.credentialsValidation != null) {
            this.credentialsValidation.cancel();
            this.credentialsValidation = null;
        }
        if (this.activationValidation != null) {
            this.activationValidation.cancel();
            this.activationValidation = null;
        }
        if (this.pinValidation != null) {
            this.pinValidation.cancel();
            this.pinValidation = null;
        }
        if (this.loginValidation != null) {
            this.loginValidation.cancel();
            this.loginValidation = null;
        }
        if (this.settingsValidation != null) {
            this.settingsValidation.cancel();
            this.settingsValidation = null;
        }
    }

    @Override
    public void checkArguments(final Object... args) throws MintegrateException {
        for (final Object arg : args) {
            if (arg == null) {
                throw new MintegrateException("Object passed to Mintegrate SDK is null");
            }
        }
        // A region with no configuration raises IllegalArgumentException rather than
        // MintegrateException.
        if (RegionConfigs.getInstance().getConfig(SdkSettings.getRegion()) == null) {
            throw new IllegalArgumentException("failed to initialise region configuration");
        }
    }

    @Override
    public void release() {
    }

    @Override
    public void destroy() {
        this.cancelValidations();
    }

    /**
     * LoginAccessCallback calls this after a 200. It uses the id and PIN captured when advance
     * handled the login state.
     */
    protected void validateCredentials() {
        this.credentialsValidation = new AuthTokenService();
        this.credentialsValidation.setPin(this.userPin);
        this.credentialsValidation.setMobileUserId(this.userId);
        this.credentialsValidation.requestAuthToken(new LoginSessionCallback(this));
    }

    /**
     * Builds the result from the stored id, the PIN and the authResponse token. Settings are
     * copied into the response and into SdkSettings only when a settings response is given, which
     * happens through LoginSettingsCallback and not through the null that continueAfterAuth
     * passes.
     */
    void completeLogin(final SettingsResponse settingsResponse) {
        final LoginResponse response = new LoginResponse();
        response.setPin(this.userPin);
        response.setUserID(this.userId);
        response.setAuthToken(this.authResponse.getAuthToken());
        // The state is marked Completed before the callback runs, so any advance made from inside
        // onCompletion matches no case.
        this.state = LoginState.SubmitLoginHandlerStateCompleted;
        if (settingsResponse != null) {
            response.setUserSettings(settingsResponse.getUserSettings());
            SdkSettings.setUserSettings(settingsResponse.getUserSettings());
        }
        this.callback.onCompletion(this.session, response);
    }

    // Fetches the user settings first when the region configuration asks for them.
    final void continueAfterAuth() {
        if (!this.settingsRequired) {
            completeLogin(null);
        } else {
            this.settingsValidation = new SettingsRequest(this.authResponse.getAuthToken());
            this.settingsValidation.fetch(new LoginSettingsCallback(this));
        }
    }

    /**
     * The order of these constants matters, because their ordinals are sent as the debug state in
     * error reports. For example, WaitingForChangePIN has ordinal 3.
     */
    public static enum LoginState {
        SubmitLoginHandlerStateLogin,
        SubmitLoginHandlerStateWaitingForTerms,
        SubmitLoginHandlerStateWaitingForUserActivation,
        SubmitLoginHandlerStateWaitingForChangePIN,
        SubmitLoginHandlerStateCompleted;

        public static LoginState fromName(String name) {
            return Enum.valueOf(LoginState.class, name);
        }

        public static LoginState[] getValues() {
            return values().clone();
        }
    }
}
