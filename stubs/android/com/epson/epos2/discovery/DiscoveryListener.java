package com.epson.epos2.discovery;

/**
 * Stand-in for Epson ePOS2's discovery listener: told each device found.
 */
public interface DiscoveryListener {

    void onDiscovery(DeviceInfo deviceInfo);
}
