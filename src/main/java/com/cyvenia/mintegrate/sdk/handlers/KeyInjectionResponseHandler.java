/*
 * Takes the server's key-injection reply and hands it to the owning handler's injection service.
 * On success the service gets the seven files of the first list entry; otherwise it gets a
 * MIURAError, and the failure is also reported to the handler's callback. Both paths first clear
 * handler.validator, so stop() no longer cancels a request that has finished.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.core.responses.KeyInjectionResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.dto.KeyInjectionFiles;
import com.cyvenia.mintegrate.sdk.validations.KeyInjectionRequest;

import java.util.List;

class KeyInjectionResponseHandler implements KeyInjectionRequest.KeyInjectionListener {
	final KeyInjectionHandler handler;

	KeyInjectionResponseHandler(KeyInjectionHandler owner) {
		this.handler = owner;
	}

	@Override
	public void onResponse(KeyInjectionResponse response) {
		handler.validator = null;
		// A null response is dropped without notifying the service or the callback.
		if (response != null) {

			if (response.getKeyInjectionFiles() != null && response.getKeyInjectionFiles().size() != 0) {

				try {
					// Only the first entry is used, and all seven of its files must be non-null.
					List<KeyInjectionFiles> files = response.getKeyInjectionFiles();
					String firstFile = files.get(0).getFirstFile();
					String secondFile = files.get(0).getSecondFile();
					String fourthFile = files.get(0).getFourthFile();
					String thirdFile = files.get(0).getThirdFile();
					String fifthFile = files.get(0).getFifthFile();
					String sixthFile = files.get(0).getSixthFile();
					String seventhFile = files.get(0).getSeventhFile();

					if (firstFile != null && secondFile != null && fourthFile != null &&
							thirdFile != null && fifthFile != null && sixthFile != null && seventhFile != null)
						handler.injectionService.onServerResponse(firstFile, secondFile, fourthFile, thirdFile,
								fifthFile, sixthFile, seventhFile, null);
					else {
						MIURAError e = new MIURAError();
						e.setErrorCode(2001);
						e.setErrorMessage("The required files are not found in the device. Try factory reset.");
						handler.injectionService.onServerResponse(null, null, null, null, null, null, null, e);

						ErrorHolder holder = new ErrorHolder();
						holder.setInternalErrorMessage(response.getErrorMessage());
						// Reported as external code 45008 with the server's own message and code.
						// A null code becomes 0, and a non-numeric one makes Integer.valueOf
						// throw.
						holder.setInternalError(response.getResponseCode() != null ? Integer.valueOf(response.getResponseCode()) : 0);
						holder.setExternalError(45008);
						handler.callback.reportError(holder);
					}
				} catch (IndexOutOfBoundsException e) {
					handler.reportMissingFiles();
				}

			} else {
				// A null or empty file list goes through reportMissingFiles, which uses external
				// code 45006 instead.
				handler.reportMissingFiles();
			}
		}
	}

	@Override
	public void onFailure(ErrorHolder holder) {
		handler.validator = null;
		MIURAError e = new MIURAError();
		e.setErrorCode(holder.getInternalError());
		e.setErrorMessage(holder.getInternalErrorMessage());
		// The failure is copied into a MIURAError for the service, while the callback receives the
		// original holder unchanged.
		handler.injectionService.onServerResponse(null, null, null, null, null, null, null, e);
		handler.callback.reportError(holder);
	}

}
