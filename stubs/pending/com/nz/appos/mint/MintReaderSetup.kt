// PLACEHOLDER for mint/MintReaderSetup.java while it is excluded: see stubs/pending/Pending.kt
package com.nz.appos.mint

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.widget.Toast
import androidx.fragment.app.FragmentManager

class MintReaderSetup(private val context: Context, readerCallback: ReaderCallback, fragmentManager: FragmentManager?) {

    interface ReaderCallback {
        fun onStartBleSettings()

        fun onReaderConnection()
    }

    fun checkMintStatus() {
        Toast.makeText(context, "The Mint card reader is not in this build", Toast.LENGTH_LONG).show()
    }

    fun checkBluetoothSettings(bluetoothAdapter: BluetoothAdapter?) {
        checkMintStatus()
    }
}
