/*
 * Android Handler callback that turns message code 2 into a timeout on the owning submit handler;
 * it reports every other message as unhandled.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import android.os.Handler;
import android.os.Message;

class MessageHandlerCallback implements Handler.Callback {

    final ChipAndPinSubmitHandler owner;

    MessageHandlerCallback(ChipAndPinSubmitHandler owner) {
        this.owner = owner;
    }

    @Override
    public boolean handleMessage(Message msg) {

        boolean handled = false;
        // message 2 signals a timeout
        if (msg.what == 2) {
            ChipAndPinSubmitHandler.onTimeout(owner);
            handled = true;
        }

        // Returning false lets the Handler fall back to its own handleMessage for any code other
        // than 2.
        return handled;
    }
}
