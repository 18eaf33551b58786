/*
 * Links the device-activation validation to reader registration. A validated reply makes the
 * owning ReaderDetailsHandler register the reader whose info was captured at construction, and
 * failures are ignored.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.chipandpin.driver.response.MIURAGetDeviceInfoResponse;
import com.cyvenia.mintegrate.core.responses.ValidationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.ValidationRequest;

class DeviceActivationCallback implements ValidationRequest.ValidationListener {
	final ReaderDetailsHandler owner;
	final MIURAGetDeviceInfoResponse deviceInfo;

	DeviceActivationCallback(ReaderDetailsHandler owner, MIURAGetDeviceInfoResponse deviceInfo) {
		this.owner = owner;
		this.deviceInfo = deviceInfo;
	}

	@Override
	public void onValidated(ValidationResponse response) {
		// The response body is not inspected, so any onValidated call triggers registration.
		owner.registerReader(this.deviceInfo);
	}

	@Override
	public void onFailure(ErrorHolder e) {

	}

}
