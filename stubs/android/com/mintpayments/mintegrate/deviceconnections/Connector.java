// Stand-in for the card-reader vendor's Bluetooth library (com.mintpayments.mintegrate.deviceconnections),
// which no public registry serves; only the members the payment SDK uses.
package com.mintpayments.mintegrate.deviceconnections;

/** A link to a reader: open it, send it commands; replies arrive at the ConnectorServiceListener. */
public interface Connector<T> {
    boolean isConnected();

    void openConnection(T device);

    void closeConnection();

    void sendCommand(byte[] command);
}
