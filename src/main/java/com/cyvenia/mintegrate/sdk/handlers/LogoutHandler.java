/*
 * Performs logout in two requests. advance() sends a ValidationRequest for action LOGOUT, and a
 * 200 reply makes LogoutValidationCallback call authenticate(), which sends an
 * AuthenticationRequest carrying the request's auth token. Only the second request is stored, so
 * cancel() and close() can stop only that stage.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.core.handlers.RequestHandler;
import com.cyvenia.mintegrate.core.requests.SubmitLogoutRequest;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;
import com.cyvenia.mintegrate.sdk.validations.AuthenticationRequest;
import com.cyvenia.mintegrate.sdk.validations.ValidationRequest;

public class LogoutHandler implements RequestHandler {

	/**
	 * Non-null only while the authentication request is pending; LogoutAuthCallback resets it.
	 */
	AuthenticationRequest validator;
	private SubmitLogoutRequest logOutReq;

	public LogoutHandler(SubmitLogoutRequest request) throws MintegrateException {
		this.logOutReq = request;
		validateArgs(request);
	}

	@Override
	public void advance(Object object) {
		sendLogout("LOGOUT");
	}

	@Override
	public void cancel() {
		if (validator != null) {
			validator.cancel();
			validator = null;
		}
	}

	@Override
	public void close() {
		if (validator != null) {
			validator.cancel();
			validator = null;
		}
	}

	@Override
	public void validateArgs(Object... args) throws MintegrateException {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}

	private void sendLogout(String action) {
		ValidationRequest validator = new ValidationRequest(SdkSettings.getAppContext().getPackageName(), action);
		validator.execute(new LogoutValidationCallback(this));
	}

	final void authenticate() {
		validator = new AuthenticationRequest();
		String token = logOutReq.getAuthToken();
		validator.setAuthToken(token);
		validator.execute(new LogoutAuthCallback(this));
	}

}
