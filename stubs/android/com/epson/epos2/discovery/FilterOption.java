package com.epson.epos2.discovery;

/**
 * Stand-in for Epson ePOS2's discovery filter: the kind of device to find and the name filter.
 */
public class FilterOption {

    private int deviceType = Discovery.TYPE_PRINTER;
    private int epsonFilter;

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setEpsonFilter(int epsonFilter) {
        this.epsonFilter = epsonFilter;
    }

    int getDeviceType() {
        return deviceType;
    }
}
