package com.epson.epos2.printer;

/**
 * Stand-in for Epson ePOS2's printer status: connected and online, each Printer.TRUE or FALSE.
 */
public class PrinterStatusInfo {

    private final int connection;
    private final int online;

    PrinterStatusInfo(int connection, int online) {
        this.connection = connection;
        this.online = online;
    }

    public int getConnection() {
        return connection;
    }

    public int getOnline() {
        return online;
    }
}
