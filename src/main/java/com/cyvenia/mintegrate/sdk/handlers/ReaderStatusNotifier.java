/*
 * Runnable that forwards a reader status message to the submit handler's callback and picks which
 * callback method to use from the status code.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.chipandpin.driver.services.MIURATransactionService;

class ReaderStatusNotifier implements Runnable {

    final ChipAndPinSubmitHandler owner;
    final String message;
    final int statusCode;

    ReaderStatusNotifier(ChipAndPinSubmitHandler owner, int code, String message) {
        this.owner = owner;
        this.statusCode = code;
        this.message = message;
    }

    @Override
    public void run() {

        // statusCode is matched against TerminalStatus ordinals: PIN entry, application selection
        // and transaction processing count as progress, and every other code goes to
        // onReaderStatusMessageReceived.
        if (statusCode == MIURATransactionService.TerminalStatus.TERMINAL_STATUS_PIN_ENTRY.ordinal()
                || statusCode == MIURATransactionService.TerminalStatus.TERMINAL_STATUS_APPLICATION_SELECTION.ordinal()
                || statusCode == MIURATransactionService.TerminalStatus.TERMINAL_STATUS_TRANSACTION_PROCESSING.ordinal()) {
            owner.callback.onProgress(message);
        } else {
            owner.callback.onReaderStatusMessageReceived(message);
        }
    }
}
