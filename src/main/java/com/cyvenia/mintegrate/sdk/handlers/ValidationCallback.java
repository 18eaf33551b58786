/*
 * Access control listener for the chip and pin submit handler's receipt step: a 200 response goes
 * on to submitReceiptData, while any other code or a failure takes the onSignatureTimeout path.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.core.responses.ValidationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.validations.AccessControlService;

class ValidationCallback implements AccessControlService.AccessControlListener {
    final ChipAndPinSubmitHandler owner;

    ValidationCallback(ChipAndPinSubmitHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onValidated(ValidationResponse response) {
        // A non-numeric code makes Integer.valueOf throw NumberFormatException before either
        // branch runs.
        int code = Integer.valueOf(response.getResponseCode());
        if (code == 200) {
            owner.submitReceiptData();
        } else {
            owner.onSignatureTimeout();
        }
    }

    @Override
    public void onFailure(ErrorHolder error) {
        owner.onSignatureTimeout();
    }
}
