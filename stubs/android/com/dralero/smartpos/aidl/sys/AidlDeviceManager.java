package com.dralero.smartpos.aidl.sys;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Stand-in for the smart-POS device service's AIDL device manager. The app binds the service
 * (package com.dralero.smartposservice, action com.dralero.smartpos.service.MANAGER_SERVICE),
 * turns the binder into this type with Stub.asInterface and asks it for a device's binder by id
 * (8195: the printer). The stand-in service is com.dralero.smartposservice.ManagerService; it runs
 * in the app's process, so asInterface takes the binder itself and no IPC proxy is written.
 */
public interface AidlDeviceManager {

    IBinder getDevice(int deviceId) throws RemoteException;

    abstract class Stub extends Binder implements AidlDeviceManager {

        public static AidlDeviceManager asInterface(IBinder binder) {
            return binder instanceof AidlDeviceManager ? (AidlDeviceManager) binder : null;
        }
    }
}
