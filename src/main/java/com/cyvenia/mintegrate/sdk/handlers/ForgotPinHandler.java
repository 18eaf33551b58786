/*
 * Runs the forgot-PIN flow as two asynchronous steps: processState starts an access check for the
 * FORGOT_PIN method against the app's package name, and on a 200 response
 * ForgotPinValidationCallback calls authenticateMuid, whose result ForgotPinAuthCallback reports
 * to the caller. The handler has no state field, so each processState call starts a new check. The
 * validation field holds the check in flight; the callbacks clear it when it finishes, and cancel,
 * destroy and backgrounding cancel and clear it.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.DefaultCallback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.core.handler.RequestHandler;
import com.cyvenia.mintegrate.core.requests.ForgotPINRequest;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;
import com.cyvenia.mintegrate.sdk.validations.AccessValidator;
import com.cyvenia.mintegrate.sdk.validations.AuthenticationService;

public class ForgotPinHandler implements RequestHandler {
    /**
     * Package-private fields, read and cleared by the callback classes in this package.
     */
    DefaultCallback callback;

    Session session;

    AccessValidator validation;
    private ForgotPINRequest request;
    private String tag = ForgotPinHandler.class.getName();

    public ForgotPinHandler(ForgotPINRequest request, DefaultCallback callback, Session session)
            throws MintegrateException {
        this.session = session;
        this.request = request;
        this.callback = callback;
        // Runs after all fields are assigned; a null request or callback throws, while a null
        // session is accepted.
        validateParams(request, callback);
    }

    @Override
    public void processState(Object param) {

        startValidation();

    }

    @Override
    public void cancel() {

        cancelValidation();
    }

    @Override
    public void destroy() {

        cancelValidation();
        this.callback = null;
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
    public void onForeground() {
    }

    @Override
    public void onBackground() {
        cancelValidation();
    }

    private void cancelValidation() {
        if (validation != null) {
            validation.cancel();
            validation = null;
        }
    }

    final void authenticateMuid() {
        // A fresh AuthenticationService per call that is not stored, so cancel and destroy cannot
        // stop an authentication already started.
        AuthenticationService authChecker = new AuthenticationService();

        authChecker.setMuid(this.request.getMuid());

        authChecker.authenticate(new ForgotPinAuthCallback(ForgotPinHandler.this));
    }

    private void startValidation() {
        validation = new AccessValidator(SdkSettings.getAppContext().getPackageName(), "FORGOT_PIN");
        validation.validate(new ForgotPinValidationCallback(ForgotPinHandler.this));
    }

}
