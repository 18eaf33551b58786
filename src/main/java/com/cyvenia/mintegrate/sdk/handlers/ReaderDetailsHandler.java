/*
 * Reads details from the connected card reader and returns them as a ReaderDetailsResponse.
 * advance() creates a MIURAGetDeviceInfoService, and the reader bytes it needs arrive through this
 * object's ReaderListener registration and onDataReceived. On completion the info is mapped, and
 * contactless support and device type are recorded in SdkSettings. When the region enables it,
 * device activation starts, leading to registerReader and a broadcast of the result. cleanup()
 * removes the listener and closes the service.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import android.content.Intent;

import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.response.MIURAGetDeviceInfoResponse;
import com.cyvenia.mintegrate.chipandpin.driver.services.MIURAGetDeviceInfoService;
import com.cyvenia.mintegrate.core.ResponseCallback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.core.handlers.RequestHandler;
import com.cyvenia.mintegrate.core.models.TransactionConfig;
import com.cyvenia.mintegrate.core.requests.RequestBase;
import com.cyvenia.mintegrate.core.responses.DeviceRegisterResponse;
import com.cyvenia.mintegrate.core.responses.ReaderDetailsResponse;
import com.cyvenia.mintegrate.sdk.dto.RegionConfigs;
import com.cyvenia.mintegrate.sdk.reader.ReaderController;
import com.cyvenia.mintegrate.sdk.reader.ReaderListener;
import com.cyvenia.mintegrate.sdk.utils.AppLogger;
import com.cyvenia.mintegrate.sdk.utils.DeviceInfoUtil;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;
import com.cyvenia.mintegrate.sdk.validations.DeviceRegisterRequest;
import com.cyvenia.mintegrate.sdk.validations.ValidationRequest;

public class ReaderDetailsHandler implements MIURAGetDeviceInfoService.MIURADeviceInfoServiceListener, RequestHandler, ReaderListener {
	private Session session;
	private com.cyvenia.mintegrate.core.ResponseCallback<ReaderDetailsResponse> callback;
	private ReaderDetailState state;
	private MIURAGetDeviceInfoService deviceInfoService;
	private String authToken;

	public enum ReaderDetailState {
		ReaderDetailHandlerInitial,
		ReaderDetailHandlerGetReaderInfo;

		/**
		 * Enum.valueOf throws IllegalArgumentException for an unknown name.
		 */
		public static ReaderDetailState fromName(String name) {
			return Enum.valueOf(ReaderDetailState.class, name);
		}

		public static ReaderDetailState[] allStates() {
			return values().clone();
		}

	}

	public ReaderDetailsHandler(RequestBase request, ResponseCallback<ReaderDetailsResponse> callback, Session session)
			throws MintegrateException {
		this.callback = callback;
		this.session = session;
		state = ReaderDetailState.ReaderDetailHandlerInitial;
		// Throws if the request or callback is null, before the listener is registered; the
		// session is not checked.
		validateArgs(request, callback);

		authToken = request.getAuthToken();
		// Registers for reader events now, so data arriving for the device-info service is routed
		// to onDataReceived.
		ReaderController.getInstance().addListener(this);
	}

	@Override
	public void advance(Object object) {
		switch (state) {
			case ReaderDetailHandlerInitial:
				// From the initial state, the recursive call runs the next case at once, so a
				// single advance() starts the device-info query.
				setState(ReaderDetailState.ReaderDetailHandlerGetReaderInfo);

				advance(object);
				break;
			case ReaderDetailHandlerGetReaderInfo:
				deviceInfoService = new MIURAGetDeviceInfoService(this, false,
						ReaderController.getInstance().getConnector());
				deviceInfoService.getDeviceInfo(ReaderController.getInstance().getActiveDevice().getName());

				break;
			default:
				break;

		}

	}

	private void setState(ReaderDetailState state) {
		this.state = state;
	}

	@Override
	public void cancel() {
		cleanup();
	}

	@Override
	public void close() {
		cleanup();
	}

	@Override
	public void validateArgs(Object... args) throws MintegrateException {
		for (Object obj : args) {
			if (obj == null) {
				throw new MintegrateException("Object passed to Mintegrate SDK is null");
			}
		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onError(MIURAError error) {
		// Resetting to the initial state lets a later advance() start over. The error is posted
		// with external code 20000.
		setState(ReaderDetailState.ReaderDetailHandlerInitial);
		cleanup();
		MintegrateError.postErrorMessage(callback, session, error.getErrorCode(), error.getErrorMessage(),
				20000, 0, MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_DEVICE_INFO);

	}

	@Override
	public void onDeviceInfoCompletion(MIURAGetDeviceInfoResponse response) {

		ReaderDetailsResponse readerdeatil = new ReaderDetailsResponse();

		// The battery level becomes its string form; for example, 85 becomes "85".
		readerdeatil.setBatteryStatus(response.getBatteryLevel() + "");

		readerdeatil.setSerialNumber(DeviceInfoUtil.formatSerialNumber(response.getDeviceSerialNumber()));

		readerdeatil.setReaderModel(response.getDeviceName());

		// Contactless support depends only on the key being present, not on its value.
		if (response.getDeviceInfo().containsKey("contactless")) {
			readerdeatil.setContactlessSupported(true);
			SdkSettings.setReaderContactless(true);
		} else {
			readerdeatil.setContactlessSupported(false);
			SdkSettings.setReaderContactless(false);
		}

		if (response.getDeviceInfo().containsKey("hardware")) {
			String hardware = (String) response.getDeviceInfo().get("hardware");

			// The text before the first dash, upper-cased, becomes the device type and replaces
			// the device name as reader model; for example, "ab12-3" gives "AB12". Only a value
			// made entirely of dashes, such as "--", splits to an empty array and falls back to
			// M010, as does a missing key.
			String[] hardWareValues = hardware.split("-");
			if (hardWareValues.length > 0) {
				SdkSettings.setDeviceType(hardWareValues[0].toUpperCase());
				readerdeatil.setReaderModel(hardWareValues[0].toUpperCase());
			} else {
				SdkSettings.setDeviceType("M010");
			}
		} else {
			SdkSettings.setDeviceType("M010");
		}

		if (response.getDeviceInfo().containsKey("hardware")) {
			readerdeatil.setHardwareName((String) response.getDeviceInfo().get("hardware"));
		}

		// Activation starts before cleanup and before the details callback, and its outcome never
		// changes the response.
		TransactionConfig config = RegionConfigs.getInstance().getConfig(SdkSettings.getRegion());
		if (config != null && config.isDeviceActivationEnabled()) {
			activateDevice(response);
		}

		// The listener is removed and the service closed before the app is notified. The state is
		// then reset so advance() can run again.
		cleanup();
		callback.onCompletion(session, readerdeatil);

		setState(ReaderDetailState.ReaderDetailHandlerInitial);

	}

	private void activateDevice(MIURAGetDeviceInfoResponse response) {
		ValidationRequest validator;
		try {
			validator = new ValidationRequest(SdkSettings.getAppContext().getPackageName(), "DEVICE_ACTIVATION");
			validator.execute(new DeviceActivationCallback(this, response));
		} catch (Exception e) {
			AppLogger.logError("ReaderDetailsChipnPinHandler", e.getMessage());
		}
	}

	/**
	 * Called by DeviceActivationCallback. It sends the raw serial number, not the formatted one
	 * used in the response, along with the token saved at construction.
	 */
	final void registerReader(MIURAGetDeviceInfoResponse details) {
		DeviceRegisterRequest request = new DeviceRegisterRequest(authToken, details.getDeviceSerialNumber(),
				details.getDeviceName());
		request.register(new DeviceRegisterCallback(this));
	}

	void broadcastRegistration(DeviceRegisterResponse response) {
		Intent intent = new Intent();
		intent.putExtra("com.mintegrate.reader.register.response", response);
		// Receivers registered for this action get the DeviceRegisterResponse under the extra key
		// above.
		intent.setAction("com.mintegrate.reader.action.register.completed");
		SdkSettings.getAppContext().sendBroadcast(intent);
	}

	private void cleanup() {
		ReaderController.getInstance().removeListener(this);
		if (deviceInfoService != null) {
			deviceInfoService.closeDeviceInfoService();
		}
	}

	@Override
	public void onConnecting() {
	}

	@Override
	public void onConnected() {
	}

	@Override
	public void onConnectionError(com.mintpayments.mintegrate.deviceconnections.error.Error error) {
	}

	@Override
	public void onConnectionLost() {

	}

	@Override
	public void onDataReceived(byte[] data) {
		// Bytes that arrive before advance() creates the service are dropped.
		if (deviceInfoService != null) {
			deviceInfoService.onDataReceived(data);
		}
	}

}
