package com.dralero.smartpos.aidl.printer;

import android.os.Binder;
import android.os.RemoteException;

/**
 * Stand-in for the smart-POS device's AIDL printer state listener, which the app implements.
 */
public interface AidlPrinterStateChangeListener {

    void onPrintFinish() throws RemoteException;

    void onPrintError(int errorCode) throws RemoteException;

    void onPrintOutOfPaper() throws RemoteException;

    abstract class Stub extends Binder implements AidlPrinterStateChangeListener {
    }
}
