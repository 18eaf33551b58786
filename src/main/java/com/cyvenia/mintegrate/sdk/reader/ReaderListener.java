package com.cyvenia.mintegrate.sdk.reader;

import com.mintpayments.mintegrate.deviceconnections.error.Error;

/**
 * this interface represents the listener for reader controller
 * notifications.
 *
 * @see ReaderController
 */
public interface ReaderListener {

    /**
     * Triggered when receiving data from a reader device.
     *
     * @param data the received bytes
     */
    void onDataReceived(byte[] data);

    /**
     * Triggered when SDK is connecting to a device.
     */
    void onConnecting();

    /**
     * Triggered when connecting to a device is successfully done.
     */
    void onConnected();

    /**
     * Triggered when connection with a connected device is lost
     */
    void onConnectionLost();

    /**
     * Triggered when a connection error has been occurred.
     *
     * @param error the connection error.
     */
    void onConnectionError(Error error);
}
