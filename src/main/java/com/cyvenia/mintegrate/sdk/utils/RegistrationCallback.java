/*
 * Receives the result of the registration started by ReaderUpdateManager. If registrationService
 * is already null, the result is dropped; otherwise the field is cleared before acting. On success
 * the state becomes STATE_TMS, or STATE_COMPLETED in test mode, and handleState continues with the
 * stored device info. On failure the mapped response code picks an external error code for
 * notifyError.
 */
package com.cyvenia.mintegrate.sdk.utils;

import com.cyvenia.mintegrate.chipandpin.driver.response.MIURAGetDeviceInfoResponse;
import com.cyvenia.mintegrate.core.responses.DeviceRegisterResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.DeviceRegisterRequest;

class RegistrationCallback implements DeviceRegisterRequest.RegisterListener {
    final ReaderUpdateManager manager;
    final MIURAGetDeviceInfoResponse deviceInfo;

    RegistrationCallback(ReaderUpdateManager manager, MIURAGetDeviceInfoResponse deviceInfo) {
        this.manager = manager;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void onRegistered(DeviceRegisterResponse response) {
        if (manager.registrationService == null) {
            return;
        }

        // Stays -1 when the response has no code; on failure that falls to the default external
        // code 20001.
        int code = -1;
        if (response.getResponseCode() != null) {
            code = ResponseCodeMapper.map(response.getResponseCode());
        }

        manager.registrationService = null;

        if (response.getStatus() == DeviceRegisterResponse.ResponseStatus.success) {
            // The toast appears only for mapped code 0, but any successful status continues the
            // flow.
            if (code == 0) {
                TaskExecutor.execute(new RegisteredToastRunnable(this));
            }

            if (SdkSettings.isTestMode()) {
                manager.state = ReaderUpdateManager.ReaderUpdateState.STATE_COMPLETED;
            } else {
                manager.state = ReaderUpdateManager.ReaderUpdateState.STATE_TMS;
            }
            manager.handleState(deviceInfo);
        } else {
            int clientCode;
            String message;

            switch (code) {
                case 603:
                    clientCode = 25010;
                    break;

                case 9995:
                    clientCode = 20004;
                    break;
                case 9996:
                    clientCode = 20003;
                    break;

                default:
                    clientCode = 20001;
                    break;
            }

            message = response.getErrorMessage();
            manager.notifyError(clientCode, code, message);
        }
    }

    @Override
    public void onRegisterError(ErrorHolder errorHolder) {
        if (manager.registrationService == null) {
            return;
        }

        manager.registrationService = null;
        manager.notifyError(errorHolder.getExternalError(), errorHolder.getInternalError(), errorHolder.getInternalErrorMessage());
    }
}
