/*
 * Decides which reader-registration replies the owning ReaderDetailsHandler broadcasts;
 * registration errors produce nothing.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.responses.DeviceRegisterResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.DeviceRegisterRequest;

class DeviceRegisterCallback implements DeviceRegisterRequest.RegisterListener {
	final ReaderDetailsHandler owner;

	DeviceRegisterCallback(ReaderDetailsHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onRegistered(DeviceRegisterResponse response) {
		// A success status is broadcast only with response code "0000". A null or non-success
		// status is always broadcast, so receivers see failed registrations too.
		if (response.getStatus() != null && response.getStatus() == DeviceRegisterResponse.ResponseStatus.success) {
			if (response.getResponseCode() != null && response.getResponseCode().equals("0000")) {
				owner.broadcastRegistration(response);
			}
		} else {
			owner.broadcastRegistration(response);
		}
	}

	@Override
	public void onRegisterError(ErrorHolder e) {

	}

}
