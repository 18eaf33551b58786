// Stand-in for the card-reader vendor's Bluetooth library (com.mintpayments.mintegrate.deviceconnections),
// which no public registry serves; only the members the payment SDK uses.
package com.mintpayments.mintegrate.deviceconnections;

import com.mintpayments.mintegrate.deviceconnections.error.Error;

public interface ConnectorServiceListener {
    void onConnecting();

    void onConnected();

    void onConnectionLost();

    void onConnectionError(Error error);

    void onDataReceived(byte[] data);
}
