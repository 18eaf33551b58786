/*
 * Connects to one Bluetooth device over an insecure RFCOMM socket off the main thread. Back on the
 * main thread, it writes the stored text to the device and reports the outcome to the listener
 * together with the caller's tag. doInBackground tries the connection twice and returns either the
 * text or "Not Connected". onPostExecute turns that into "Success", "Not Connected" or "Error" and
 * closes the socket in every case. Each instance is single-use: AsyncTask runs once, and the
 * socket is dropped after the write.
 */
package com.nz.appos.utils.printer;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.nz.appos.utils.Preferences;
import com.nz.appos.webservice.OnTaskCompleted;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothDeviceStatus extends AsyncTask<Void, Void, String> {
    Context mContext;
    Preferences mPreferences;
    ProgressDialog mProgressDialog;
    /**
     * When true, the spinner appears in onPreExecute; onPostExecute dismisses it either way.
     */
    boolean onProgress;
    BluetoothSocket mmSocket;
    BluetoothDevice mmDevice;
    BluetoothAdapter mBluetoothAdapter;
    /**
     * Text to print; a successful connect returns it unchanged, and it is written as its
     * default-charset bytes.
     */
    String emailBody;
    OnTaskCompleted listener;
    String tag;

    public BluetoothDeviceStatus(Context context, boolean progress,
                                 BluetoothDevice mmDevice2, String emailbody, String tag , OnTaskCompleted listener) {
        this.mContext = context;
        this.mmDevice = mmDevice2;
        this.emailBody = emailbody;
        this.listener = listener;
        this.tag = tag;
        onProgress = progress;
        mPreferences = new Preferences().getInstance(mContext);
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage("Communicating...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
    }

    /**
     * Sets up only the context and the spinner; device, text, listener and tag stay null.
     */
    public BluetoothDeviceStatus(Context context, boolean progress) {
        this.mContext = context;
        onProgress = progress;
        mPreferences = new Preferences().getInstance(context);
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Communicating...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
        if (onProgress)
            mProgressDialog.show();
    }

    @Override
    protected String doInBackground(Void... params) {
        // This local shadows the field and stays "" until a connect succeeds.
        String emailBody = "";
        try {

            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); // Standard SerialPortService ID

            mmSocket = mmDevice.createInsecureRfcommSocketToServiceRecord(uuid);
            mmSocket.connect();
            // The streams are kept on the instance because the write happens later, in
            // onPostExecute.
            mmOutputStream = mmSocket.getOutputStream();
            mmInputStream = mmSocket.getInputStream();
            emailBody = this.emailBody;
        } catch (Exception e) {
            e.printStackTrace();
            Log.v("EPSON", "connection" + e.getMessage());

            // The failed socket is closed and cleared before the second attempt, so the retry
            // opens a new one.
            if (mmSocket != null) {
                try {
                    mmSocket.close();
                } catch (IOException e1) {
                    Log.e("Connection", "Socket close Error" + e1.getMessage());
                }
                mmSocket = null;
            }
            // Retry the connection once
            try {
                UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); // Standard SerialPortService ID

                mmSocket = mmDevice.createInsecureRfcommSocketToServiceRecord(uuid);
                mmSocket.connect();
                mmOutputStream = mmSocket.getOutputStream();
                mmInputStream = mmSocket.getInputStream();
                emailBody = this.emailBody;
            } catch (Exception e2) {
                e2.printStackTrace();
                // Both attempts failed; onPostExecute passes this marker to the listener without
                // writing anything.
                emailBody = "Not Connected";
            }
        }
        return emailBody;
    }

    public OutputStream mmOutputStream;
    InputStream mmInputStream;
    Thread workerThread;
    byte[] readBuffer;
    int readBufferPosition;
    volatile boolean stopWorker;

    @Override
    protected void onPostExecute(String status) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // A null text after a successful connect throws at the first comparison and is reported as
        // "Error".
        try {
            // Any other status is the body itself. If the write throws, the listener is told
            // "Error".
            if (status.equalsIgnoreCase("Error")) {
                // A text equal, ignoring case, to "Error" or "Not Connected" reaches the listener
                // as that word and is never written.
                listener.onTaskCompleted(status, tag);
            } else if (status.equalsIgnoreCase("Not Connected")) {
                listener.onTaskCompleted(status, tag);
            } else {
                mmOutputStream.write(status.getBytes());
                listener.onTaskCompleted("Success", tag);
                Log.v("EMAILBODY", "IN Asynch " + status);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A listener that throws is called once more with "Error"; a second throw is only
            // logged.
            try {
                listener.onTaskCompleted("Error", tag);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } finally {
            // Runs after every outcome, so the connection lasts only for this one write.
            if (mmSocket != null) {
                try {
                    mmSocket.close();
                } catch (IOException e1) {
                    Log.e("Connection", "Socket close Error" + e1.getMessage());
                }
                mmSocket = null;
            }
        }

    }
}
