package com.dralero.smartposservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.smartpos.aidl.printer.AidlPrinter;
import com.dralero.smartpos.aidl.printer.PrintDataObject;
import com.dralero.smartpos.aidl.sys.AidlDeviceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Stand-in for the smart-POS device service (package com.dralero.smartposservice, bound with the
 * action com.dralero.smartpos.service.MANAGER_SERVICE), which runs on the device and can't be had.
 * Its device manager hands out the built-in printer (device 8195). The printer writes what it
 * receives to the file "dralero_printer.txt" in the service's files directory: each text of
 * printTextEffect followed by a line break, and one empty line for each spitPaper.
 * Under Robolectric, a test binds it to the app's intent through ShadowApplication.
 */
public class ManagerService extends Service {

    private static final int PRINTER = 8195;

    @Override
    public IBinder onBind(Intent intent) {
        final File paper = new File(getFilesDir(), "dralero_printer.txt");
        final AidlPrinter.Stub printer = new AidlPrinter.Stub() {
            @Override
            public void setPrinterGray(int gray) {
            }

            @Override
            public void spitPaper(int distance) throws RemoteException {
                write("\n");
            }

            @Override
            public int printTextEffect(List<PrintDataObject> data) throws RemoteException {
                StringBuilder text = new StringBuilder();
                for (PrintDataObject item : data) {
                    text.append(item.getText()).append('\n');
                }
                write(text.toString());
                return 0;
            }

            private void write(String text) throws RemoteException {
                try (OutputStream out = new FileOutputStream(paper, true)) {
                    out.write(text.getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new RemoteException(e.getMessage());
                }
            }
        };
        return new AidlDeviceManager.Stub() {
            @Override
            public IBinder getDevice(int deviceId) {
                return deviceId == PRINTER ? printer : null;
            }
        };
    }
}
