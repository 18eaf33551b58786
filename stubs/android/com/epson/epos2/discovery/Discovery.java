package com.epson.epos2.discovery;

import android.content.Context;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;

/**
 * Stand-in for Epson ePOS2's device discovery. The network it searches holds one Epson printer,
 * the stand-in com.epson.epos2.printer.Printer.STANDIN_TARGET ("TM-T88V" on the LAN); start reports
 * it to the listener from a worker thread, as the SDK does, when printers are asked for.
 */
public class Discovery {

    public static final int TYPE_PRINTER = 1;
    public static final int FILTER_NAME = 0;

    public static void start(Context context, FilterOption filter, final DiscoveryListener listener)
            throws Epos2Exception {
        if (filter.getDeviceType() != TYPE_PRINTER) {
            return;
        }
        final DeviceInfo printer = new DeviceInfo(TYPE_PRINTER, Printer.STANDIN_TARGET, Printer.STANDIN_NAME,
                "127.0.0.1", "00:26:AB:0A:0B:0C", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onDiscovery(printer);
            }
        }).start();
    }

    public static void stop() throws Epos2Exception {
    }
}
