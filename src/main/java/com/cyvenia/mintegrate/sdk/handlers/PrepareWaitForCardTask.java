/*
 * When run, enables contactless on the card detection controller only if both the reader setting
 * and the handler's flag are true, then hands the controller to the callback.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.sdk.utils.SdkSettings;

class PrepareWaitForCardTask implements Runnable {
    final ChipAndPinSubmitHandler handler;

    PrepareWaitForCardTask(ChipAndPinSubmitHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        this.handler.cardDetectionController.setContactlessSupported(SdkSettings.isReaderContactless() & this.handler.contactlessSupported);
        this.handler.callback.onPrepareToWaitForCard(this.handler.session, this.handler.cardDetectionController);
    }
}
