package com.epson.epos2.discovery;

/**
 * Stand-in for Epson ePOS2's discovered device: its name, the target to connect to and its
 * addresses.
 */
public class DeviceInfo {

    private final int deviceType;
    private final String target;
    private final String deviceName;
    private final String ipAddress;
    private final String macAddress;
    private final String bdAddress;

    DeviceInfo(int deviceType, String target, String deviceName, String ipAddress, String macAddress, String bdAddress) {
        this.deviceType = deviceType;
        this.target = target;
        this.deviceName = deviceName;
        this.ipAddress = ipAddress;
        this.macAddress = macAddress;
        this.bdAddress = bdAddress;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getTarget() {
        return target;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getBdAddress() {
        return bdAddress;
    }
}
