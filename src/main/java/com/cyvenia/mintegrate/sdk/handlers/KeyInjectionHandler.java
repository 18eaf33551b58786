/*
 * Runs remote key injection on the connected card reader. start() opens a
 * MIURARemoteKeyInjectionService that calls back into this object. onDeviceResponse Base64-encodes
 * the reader's four hex buffers and sends them in a KeyInjectionRequest, and
 * KeyInjectionResponseHandler feeds the server's reply back into the service. Reader bytes reach
 * the service through sendData, and start, progress, completion and errors are relayed to the
 * KeyInjectionCallback.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import android.util.Base64;

import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.services.MIURARemoteKeyInjectionService;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.reader.ReaderController;
import com.cyvenia.mintegrate.sdk.utils.AppLogger;
import com.cyvenia.mintegrate.sdk.utils.ErrorFactory;
import com.cyvenia.mintegrate.sdk.validations.KeyInjectionRequest;

import java.math.BigInteger;

public class KeyInjectionHandler implements MIURARemoteKeyInjectionService.MIURARemoteKeyInjectionListener {
	private final String tag = KeyInjectionHandler.class.getSimpleName();
	/**
	 * Created only by start(). onError, sendData and reportMissingFiles use it without a null
	 * check, so they depend on start() having run while the reader was connected.
	 */
	MIURARemoteKeyInjectionService injectionService;
	KeyInjectionCallback callback;
	/**
	 * Holds the in-flight server request so stop() can cancel it. The response handler sets it
	 * back to null once a reply or a failure arrives.
	 */
	KeyInjectionRequest validator;

	public KeyInjectionHandler(KeyInjectionCallback callback) {
		this.callback = callback;

	}

	public void start() {

		if (ReaderController.getInstance().isConnected()) {
			injectionService = new MIURARemoteKeyInjectionService(ReaderController.getInstance().getConnector());
			injectionService.startWithOnTerminalResponse(this);
		} else {
			// When the reader is not connected, the service is not created; only a reconnect is
			// requested.
			ReaderController.getInstance().reconnect();
		}
	}

	public void stop() {

		if (validator != null) {
			validator.cancel();
		}
		if (injectionService != null) {
			injectionService.closeRemoteKeyInjectionService();
		}
	}

	@Override
	public void onError(MIURAError e) {
		injectionService.closeRemoteKeyInjectionService();

		if (callback != null) {
			ErrorHolder holder = new ErrorHolder();
			holder.setInternalErrorMessage(e.getErrorMessage());
			holder.setInternalError(e.getErrorCode());
			holder.setExternalError(45006);
			callback.reportError(holder);
		}

	}

	@Override
	public void onKeyInjectionStart() {
		if (callback != null) {
			callback.notifyStarted();
		}
	}

	@Override
	public void onDeviceResponse(StringBuffer bufferA, StringBuffer bufferB, StringBuffer bufferC, StringBuffer bufferD) {

		validator = new KeyInjectionRequest();
		KeyInjectionResponseHandler responseHandler = new KeyInjectionResponseHandler(this);

		// Parsing with BigInteger drops leading zeros and may add a sign byte. For example, "00FF"
		// is 255, whose toByteArray is {0x00, 0xFF}, and "0001" gives {0x01}. An empty or non-hex
		// buffer throws NumberFormatException, which is only printed, so no request is sent and no
		// callback fires.
		try {
			// The reader returns hex strings; the server expects them Base64-encoded
			byte[] byteA = new BigInteger(bufferA.toString(), 16).toByteArray();
			byte[] byteB = new BigInteger(bufferB.toString(), 16).toByteArray();
			byte[] byteC = new BigInteger(bufferC.toString(), 16).toByteArray();
			byte[] byteD = new BigInteger(bufferD.toString(), 16).toByteArray();

			// Base64.DEFAULT wraps lines and ends the output with a newline.
			String base64a = Base64.encodeToString(byteA, Base64.DEFAULT);
			String base64b = Base64.encodeToString(byteB, Base64.DEFAULT);
			String base64c = Base64.encodeToString(byteC, Base64.DEFAULT);
			String base64d = Base64.encodeToString(byteD, Base64.DEFAULT);

			validator.setDeviceResponse(base64a, base64b, base64c, base64d);

			validator.execute(responseHandler);

		} catch (NumberFormatException e) {

			e.printStackTrace();
		}
	}

	final void reportMissingFiles() {
		MIURAError newError = new MIURAError();
		newError.setErrorCode(2001);
		newError.setErrorMessage("The required files are not found in the device. Try factory reset.");
		// The error first goes to the service through onServerResponse with every file null. It is
		// then reported to the callback as internal code 2001 and external code 45006.
		injectionService.onServerResponse(null, null, null, null, null, null, null, newError);
		callback.reportError(ErrorFactory.create("The required files are not found in the device. Try factory reset.",
				2001, 45006));
	}

	@Override
	public void onProgress(float progress) {
		if (callback != null) {
			callback.reportProgress(progress);
		}
	}

	@Override
	public void onComplete() {
        AppLogger.log(tag, "Key injection complete!");
		if (injectionService != null) {
			injectionService.closeRemoteKeyInjectionService();
		}
		callback.finishKeyInjection();

	}

	public void sendData(byte[] data) {
		injectionService.onDataReceived(data);
	}

	public interface KeyInjectionCallback {
		public void notifyStarted();

		public void notifyCancelled();

		public void finishKeyInjection();

		public void reportError(ErrorHolder error);

		public void reportProgress(float progress);
	}


}
