/*
 * PLACEHOLDER, not a stand-in and not a feature. The selling screen's card button reaches the Mint reader
 * check, whose real file src/main/java/com/nz/appos/mint/MintReaderSetup.java stays in the pom's exclude
 * list until its ProcessDialogFragment exists (job 34). Same members as the real class; the check only
 * says the reader is not there. Kotlin compiles it (the exclude list also covers Java files of this
 * folder). Delete it in the commit that takes MintReaderSetup.java off the list.
 */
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
