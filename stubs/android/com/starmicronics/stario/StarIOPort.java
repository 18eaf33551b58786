package com.starmicronics.stario;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Star Micronics' StarIO port library, which no registry serves: the ports of the Star
 * printers this machine reaches. There is one, the stand-in LAN printer StandInStarPrinter:
 * searchPrinter finds it under "TCP:", getPort opens it by its port name, and what is written
 * between beginCheckedBlock and endCheckedBlock is printed by it when the block ends.
 */
public class StarIOPort {

    private final Context context;
    private final ByteArrayOutputStream job = new ByteArrayOutputStream();

    private StarIOPort(Context context) {
        this.context = context;
    }

    /** The printers on the ports whose names start with target ("TCP:", "BT:", "USB:"). */
    public static List<PortInfo> searchPrinter(String target, Context context) throws StarIOPortException {
        List<PortInfo> found = new ArrayList<>();
        if (StandInStarPrinter.PORT_NAME.startsWith(target)) {
            found.add(new PortInfo(StandInStarPrinter.PORT_NAME, StandInStarPrinter.MAC_ADDRESS,
                    StandInStarPrinter.MODEL_NAME, ""));
        }
        return found;
    }

    public static StarIOPort getPort(String portName, String portSettings, int timeoutMillis, Context context)
            throws StarIOPortException {
        if (!StandInStarPrinter.PORT_NAME.equals(portName)) {
            throw new StarIOPortException("No printer on port \"" + portName + "\"");
        }
        return new StarIOPort(context);
    }

    public static void releasePort(StarIOPort port) {
    }

    public StarPrinterStatus retrieveStatus() {
        return StandInStarPrinter.status();
    }

    public StarPrinterStatus beginCheckedBlock() {
        job.reset();
        return StandInStarPrinter.status();
    }

    public void writePort(byte[] data, int offset, int size) {
        job.write(data, offset, size);
    }

    /** Prints the job written since beginCheckedBlock, unless the printer went offline. */
    public StarPrinterStatus endCheckedBlock() throws StarIOPortException {
        StarPrinterStatus status = StandInStarPrinter.status();
        if (!status.offline) {
            StandInStarPrinter.print(context, job.toByteArray());
        }
        return status;
    }
}
