package com.epson.epos2.printer;

/**
 * Stand-in for Epson ePOS2's print-result listener: told the result code of each job sent.
 */
public interface ReceiveListener {

    void onPtrReceive(Printer printer, int code, PrinterStatusInfo status, String printJobId);
}
