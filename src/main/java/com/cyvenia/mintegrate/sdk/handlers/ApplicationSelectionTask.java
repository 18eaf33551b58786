/*
 * Defers one callback: when run, it passes the stored application list and the handler's session
 * to the handler callback's onCardApplicationSelection.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import java.util.ArrayList;

class ApplicationSelectionTask implements Runnable {
    final ArrayList applicationList;
    final ChipAndPinSubmitHandler handler;

    ApplicationSelectionTask(ChipAndPinSubmitHandler handler, ArrayList applicationList) {
        this.handler = handler;
        this.applicationList = applicationList;
    }

    @Override
    public void run() {
        this.handler.callback.onCardApplicationSelection(this.handler.session, this.applicationList);
    }
}
