/*
 * Turns a TmsValidation reply into the next step of TmsUpdateHandler. Only 200 and 201 replies are
 * acted on; a null reply or any other code does nothing. An error stops the install service and is
 * passed to the listener. Both paths clear the owner's pending validation first.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.responses.TMSResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;
import com.cyvenia.mintegrate.sdk.validations.TmsValidation;

import java.net.HttpURLConnection;

class TmsValidationCallback implements
        TmsValidation.Callback {

    final TmsUpdateHandler owner;
    /**
     * Comes from startValidation. When it is set and the owner is not yet validated, a reply is
     * queued only if it holds a single Customization batch.
     */
    final boolean force;

    TmsValidationCallback(TmsUpdateHandler owner, boolean force) {
        this.owner = owner;
        this.force = force;
    }

    @Override
    public void onResponse(TMSResponse response,
                                 boolean offline) {
        owner.tmsValidation = null;
        if (response != null) {
            String responseCode = response.getResponseCode();
            boolean isSuccess = responseCode.equals(String
                    .valueOf(HttpURLConnection.HTTP_OK));
            if (isSuccess
                    || responseCode.equals(String
                    .valueOf(HttpURLConnection.HTTP_CREATED))) {
                SdkSettings.setOfflineEnabled(offline);

                int numberOfBatchesInCurrentTransfer = response.getData().size();
                owner.tmsResponse = response;
                // A 200 reply with files, arriving after one has already been validated, is
                // refused with 45009 and queues nothing.
                if (owner.tmsValidated && isSuccess && numberOfBatchesInCurrentTransfer != 0) {
                    if (owner.listener != null) {
                        owner.listener.onTmsError(com.cyvenia.mintegrate.sdk.utils.ErrorFactory.create("TMS validation failed",
                                0, 45009));
                    }
                    return;
                }
                // For example, a 200 with no batches sets emptyResponseReceived and reports
                // onFinished(false, true). A 201 with no batches reports onFinished(false, false),
                // unless an earlier empty 200 set the flag.
                if (isSuccess && numberOfBatchesInCurrentTransfer == 0) {
                    owner.emptyResponseReceived = true;
                }
                if (numberOfBatchesInCurrentTransfer == 0) {
                    if (owner.listener != null) {
                        owner.listener.onFinished(false, owner.emptyResponseReceived);
                    }
                } else if (force && !owner.tmsValidated) {
                    if (!owner.hasOnlyCustomization(owner.tmsResponse)) {
                        if (owner.listener != null) {
                            owner.listener.onCustomizationMissing();
                        }
                    } else {
                        owner.queueFiles(response.getData());
                    }

                } else {
                    owner.queueFiles(response.getData());
                }

                // A 201 reply can queue files but never marks the owner validated.
                if (isSuccess && numberOfBatchesInCurrentTransfer != 0) {
                    owner.tmsValidated = true;
                }
            }

        }

    }

    @Override
    public void onError(ErrorHolder error) {
        owner.tmsValidation = null;


        owner.installService.stop();
        if (owner.listener != null) {
            owner.listener.onTmsError(error);
        }
    }
}
