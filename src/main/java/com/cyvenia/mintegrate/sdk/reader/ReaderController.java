/*
 * Keeps a single Bluetooth connector, remembers the last device passed to connect, and relays the
 * connector's callbacks to registered ReaderListeners. Connected and error events reach listeners
 * through TaskExecutor via ConnectedNotifier and ErrorNotifier. Connecting, lost and data events
 * reach them directly on the thread that invoked the callback. The reconnecting flag is set only
 * by reconnect and cleared by disconnect, onConnected, onConnectionError and completeUpdate; it
 * stops reconnect attempts from overlapping.
 */
package com.cyvenia.mintegrate.sdk.reader;

import android.bluetooth.BluetoothDevice;

import com.mintpayments.mintegrate.deviceconnections.Connector;
import com.mintpayments.mintegrate.deviceconnections.ConnectorServiceListener;
import com.mintpayments.mintegrate.deviceconnections.bluetooth.BluetoothConnector;
import com.mintpayments.mintegrate.deviceconnections.error.Error;
import com.cyvenia.mintegrate.sdk.utils.AppLogger;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;
import com.cyvenia.mintegrate.sdk.utils.TaskExecutor;

import java.util.concurrent.CopyOnWriteArrayList;

public class ReaderController implements ConnectorServiceListener {

    private static ReaderController sInstance;

    private Connector<BluetoothDevice> connector;
    private BluetoothDevice device;
    private boolean reconnecting = false;

    /**
     * Package-private so the notifier runnables can iterate it; a copy-on-write list lets
     * listeners be added or removed while a notification loop is running.
     */
    CopyOnWriteArrayList<ReaderListener> listeners = new CopyOnWriteArrayList<>();

    private ReaderController() {
        // Uses whatever SdkSettings.getAppContext returns when getInstance first runs, for the
        // life of the singleton.
        this.connector = new BluetoothConnector(SdkSettings.getAppContext(), this);
    }

    public static ReaderController getInstance() {
        if (sInstance == null) {
            sInstance = new ReaderController();
        }

        return sInstance;
    }

    /**
     * Connects to a new reader.
     *
     * @param device a bluetooth device
     */
    public void connect(BluetoothDevice device) {
        // Stored before opening, so a later reconnect targets this device even if opening fails.
        this.device = device;

        if (connector.isConnected()) {
            connector.closeConnection();
        }

        connector.openConnection(device);
    }

    /**
     * Adds a reader listener
     *
     * @param listener the listener
     */
    public void addListener(ReaderListener listener) {
        // Null listeners and listeners already registered (compared with equals) are ignored, so
        // each listener is called once per event.
        if (!listeners.contains(listener) && listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Removes a reader listener
     *
     * @param listener the listener
     */
    public void removeListener(ReaderListener listener) {
        listeners.remove(listener);
    }

    /**
     * Disconnects from a reader.
     */
    public void disconnect() {
        // Clearing the flag first lets a later reconnect proceed instead of returning early.
        reconnecting = false;
        connector.closeConnection();
    }

    /**
     * Connector's callback.
     *
     * @see ConnectorServiceListener
     */
    @Override
    public void onConnecting() {
        for (ReaderListener listener : listeners) {
            listener.onConnecting();
        }
    }

    /**
     * Connector's callback.
     *
     * @see ConnectorServiceListener
     */
    @Override
    public void onConnected() {
        reconnecting = false;
        ConnectedNotifier connectedNotifier = new ConnectedNotifier(this);
        TaskExecutor.execute(connectedNotifier);
    }

    /**
     * Connector's callback.
     *
     * @see ConnectorServiceListener
     */
    @Override
    public void onConnectionLost() {
        AppLogger.log("ReaderController", "onConnectionLost");

        for (ReaderListener listener : listeners) {
            listener.onConnectionLost();
        }
    }

    /**
     * Connector's callback.
     *
     * @see ConnectorServiceListener
     */
    @Override
    public void onConnectionError(Error error) {
        reconnecting = false;
        ErrorNotifier errorNotifier = new ErrorNotifier(this, error);
        TaskExecutor.execute(errorNotifier);
    }

    /**
     * Connector's callback.
     *
     * @see ConnectorServiceListener
     */
    @Override
    public void onDataReceived(byte[] data) {
        for (ReaderListener listener : listeners) {
            listener.onDataReceived(data);
        }
    }

    public boolean isConnected() {
        return connector.isConnected();
    }

    public void reconnect() {
        AppLogger.log("ReaderController", "reconnect");

        // Until onConnected, onConnectionError, disconnect or completeUpdate ends a previous
        // reconnect, further calls do nothing. For example, two calls in a row open the connection
        // once.
        if (reconnecting) {
            return;
        }

        // device is set only by connect, so calling reconnect before any connect throws.
        if (device == null) {
            throw new RuntimeException("Failed to connect reader, active reader is null");
        } else {
            AppLogger.log(ReaderController.class.getSimpleName(), "[Reconnection started...]");
        }

        reconnecting = true;
        connector.openConnection(device);
    }

    /** The reader restarts after installing files; the link is opened again. */
    public void restartReader() {
        connector.closeConnection();
        // reconnect reopens only if no reconnect is pending; otherwise the link stays closed after
        // this call.
        reconnect();
    }

    /** Ends an update: a reconnect it started no longer counts as pending. */
    public void completeUpdate() {
        reconnecting = false;
    }

    public Connector getConnector() {
        return connector;
    }

    public BluetoothDevice getActiveDevice() {
        return device;
    }

    public boolean isReconnecting() {
        return reconnecting;
    }
}
