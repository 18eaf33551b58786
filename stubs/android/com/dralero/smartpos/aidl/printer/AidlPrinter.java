package com.dralero.smartpos.aidl.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;

/**
 * Stand-in for the smart-POS device's AIDL printer, which AidlDeviceManager.getDevice(8195) hands
 * out. Its stand-in implementation is in com.dralero.smartposservice.ManagerService. printTextEffect
 * answers 0 when the text is printed.
 */
public interface AidlPrinter {

    void setPrinterGray(int gray) throws RemoteException;

    void spitPaper(int distance) throws RemoteException;

    int printTextEffect(List<PrintDataObject> data) throws RemoteException;

    abstract class Stub extends Binder implements AidlPrinter {

        public static AidlPrinter asInterface(IBinder binder) {
            return binder instanceof AidlPrinter ? (AidlPrinter) binder : null;
        }
    }
}
