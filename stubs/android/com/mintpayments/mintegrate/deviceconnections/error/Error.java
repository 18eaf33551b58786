// Stand-in for the card-reader vendor's Bluetooth library (com.mintpayments.mintegrate.deviceconnections),
// which no public registry serves; only the members the payment SDK uses.
package com.mintpayments.mintegrate.deviceconnections.error;

/** Why a reader link could not be opened. */
public class Error {
    private final String message;

    public Error(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
