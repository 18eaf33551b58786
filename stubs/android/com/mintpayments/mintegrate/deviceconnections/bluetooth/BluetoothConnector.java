// Stand-in for the card-reader vendor's Bluetooth library (com.mintpayments.mintegrate.deviceconnections),
// which no public registry serves; only the members the payment SDK uses.
package com.mintpayments.mintegrate.deviceconnections.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mintpayments.mintegrate.deviceconnections.Connector;
import com.mintpayments.mintegrate.deviceconnections.ConnectorServiceListener;
import com.mintpayments.mintegrate.deviceconnections.error.Error;

/**
 * The reader link. With no radio here, the device at the other end is the simulated reader
 * (SimulatedMiuraReader); its replies reach the listener in order on the main thread, as a
 * Bluetooth link hands them over.
 */
public class BluetoothConnector implements Connector<BluetoothDevice> {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ConnectorServiceListener listener;
    private final SimulatedMiuraReader reader = new SimulatedMiuraReader();
    private boolean connected;

    public BluetoothConnector(Context context, ConnectorServiceListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void openConnection(BluetoothDevice device) {
        listener.onConnecting();
        if (device == null) {
            main.post(() -> listener.onConnectionError(new Error("No reader chosen")));
            return;
        }
        connected = true;
        main.post(listener::onConnected);
    }

    @Override
    public void closeConnection() {
        connected = false;
    }

    @Override
    public void sendCommand(byte[] command) {
        if (!connected) return;
        for (byte[] frame : reader.handle(command)) {
            main.post(() -> {
                if (connected) listener.onDataReceived(frame);
            });
        }
    }
}
