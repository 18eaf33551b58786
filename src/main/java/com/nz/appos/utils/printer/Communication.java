package com.nz.appos.utils.printer;

import android.content.Context;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;

/**
 * Talks to the Star printer on a port: reads its status, or sends it a print job inside a checked
 * block, so that the printer's status before and after the job tells whether it was printed. The
 * port is released after each call.
 */
public class Communication {

    public enum Result {
        Success, ErrorOpenPort, ErrorBeginCheckedBlock, ErrorEndCheckedBlock, ErrorReadPort, ErrorWritePort
    }

    /**
     * The printer's status, or null when no printer answers on the port.
     */
    public static StarPrinterStatus retrieveStatus(String portName, String portSettings, int timeoutMillis,
                                                   Context context) {
        StarIOPort port = null;
        try {
            port = StarIOPort.getPort(portName, portSettings, timeoutMillis, context);
            return port.retrieveStatus();
        } catch (StarIOPortException e) {
            return null;
        } finally {
            StarIOPort.releasePort(port);
        }
    }

    public static Result sendCommands(byte[] commands, String portName, String portSettings, int timeoutMillis,
                                      Context context) {
        StarIOPort port;
        try {
            port = StarIOPort.getPort(portName, portSettings, timeoutMillis, context);
        } catch (StarIOPortException e) {
            return Result.ErrorOpenPort;
        }
        Result result = Result.ErrorReadPort;
        try {
            if (port.beginCheckedBlock().offline) {
                return Result.ErrorBeginCheckedBlock;
            }
            result = Result.ErrorWritePort;
            port.writePort(commands, 0, commands.length);
            result = Result.ErrorEndCheckedBlock;
            return port.endCheckedBlock().offline ? Result.ErrorEndCheckedBlock : Result.Success;
        } catch (StarIOPortException e) {
            return result;
        } finally {
            StarIOPort.releasePort(port);
        }
    }
}
