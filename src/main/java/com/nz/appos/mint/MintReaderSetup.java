/*
 * Takes the user from having no reader to having a connected card reader over Bluetooth, and
 * reports back through ReaderCallback. checkMintStatus checks, in order, whether a reader is
 * already connected, whether Bluetooth is missing or off, and otherwise lists the bonded devices.
 * Picking a device shows a progress fragment and passes that device to checkReader. checkReader
 * asks the SDK's connection manager to connect, and the progress fragment is dismissed on every
 * outcome. showProgress and closeProcess share the fragment field.
 */
package com.nz.appos.mint;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.sdk.Mintegrate;
import com.cyvenia.mintegrate.sdk.ReaderConnectionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class MintReaderSetup {
    Context context;
    ReaderCallback readerCallback;
    ProcessDialogFragment processDialogFragment;
    FragmentManager fragmentManager;

    public MintReaderSetup(Context context, ReaderCallback readerCallback, FragmentManager fragmentManager) {
        this.context = context;
        this.readerCallback = readerCallback;
        this.fragmentManager = fragmentManager;
    }

    /**
     * A disabled adapter is handed to the host through onStartBleSettings; nothing here resumes
     * afterwards, so the flow continues only when checkMintStatus runs again.
     */
    public void checkMintStatus() {
        if (!Mintegrate.getReaderConnectionManager().isReaderConnected()) {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                // Device does not support Bluetooth
                Toast.makeText(context, "Device does not support bluetooth", Toast.LENGTH_LONG).show();
                return;
            }
            if (!mBluetoothAdapter.isEnabled()) {
                readerCallback.onStartBleSettings();
            } else {
                checkBluetoothSettings(mBluetoothAdapter);
            }
        } else {
            readerCallback.onReaderConnection();
        }
    }

    public void checkBluetoothSettings(BluetoothAdapter mBluetoothAdapter) {
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        // With no bonded devices only a toast is shown, and no callback fires.
        if (pairedDevices.size() > 0) {
            showPairedDevices(pairedDevices);
        } else {
            Toast.makeText(context, "Please pair the mint reader with your phone", Toast.LENGTH_LONG).show();
        }
    }

    private void showPairedDevices(Set<BluetoothDevice> pairedDevices) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
        builderSingle.setTitle("Select MINT reader");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice);
        final List<BluetoothDevice> listedDevices = new ArrayList<>();
        // Devices with a null name are left out of both lists, which are filled in step so that
        // the dialog's position index picks the matching device from listedDevices.
        for (BluetoothDevice device : pairedDevices) {
            String deviceName = device.getName();
            if (deviceName != null) {
                arrayAdapter.add(deviceName);
                listedDevices.add(device);
            }
        }
        builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);
                showProgress();
                // Only the chosen device is passed, wrapped in a one-element set.
                checkReader(strName, Collections.singleton(listedDevices.get(which)));
            }
        });
        builderSingle.show();
    }

    /**
     * Each call replaces the field with a new fragment that the user cannot cancel, so
     * closeProcess dismisses only the latest one.
     */
    private void showProgress() {
        processDialogFragment = ProcessDialogFragment.newInstance("checking reader");
        processDialogFragment.setCancelProcess(false);
        processDialogFragment.setCancelable(false);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(processDialogFragment, "loading").commit();
    }

    private void closeProcess() {
        if (processDialogFragment != null) {
            processDialogFragment.dismiss();
        }
    }

    /**
     * Matches by case-insensitive substring. A device with an empty but non-null name was still
     * listed, but it is skipped here and ends in the "pair again" toast. Otherwise the chosen name
     * is compared with the same device's name, so it normally matches.
     */
    private void checkReader(String strName, Set<BluetoothDevice> pairedDevices) {
        BluetoothDevice device = null;
        for (BluetoothDevice pairedDevice : pairedDevices) {
            String name = pairedDevice.getName();
            if (!TextUtils.isEmpty(name)) {
                if (name.toUpperCase().contains(strName.toUpperCase())) {
                    device = pairedDevice;
                    break;
                }
            }
        }
        if (device != null) {
            Mintegrate.getReaderConnectionManager().connect(device, new ReaderConnectionListener() {
                @Override
                public void onCompletion() {
                    closeProcess();
                    Toast.makeText(context, "Reader found", Toast.LENGTH_SHORT).show();
                    readerCallback.onReaderConnection();
                }

                @Override
                public void onError(MintegrateError.Error error) {
                    Toast.makeText(context, "Error: " + error.getMessage() + " CODE: " + error.getCode(), Toast.LENGTH_SHORT).show();
                    closeProcess();
                }
            });
        } else {
            Toast.makeText(context, "Connection is disconnected please try pairing it again", Toast.LENGTH_LONG).show();
            closeProcess();
        }
    }

    public interface ReaderCallback {
        void onStartBleSettings();

        void onReaderConnection();
    }
}
