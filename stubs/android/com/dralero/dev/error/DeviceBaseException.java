package com.dralero.dev.error;

/**
 * Stand-in for the smart-POS device library's error type, thrown when a device can't be reached.
 */
public class DeviceBaseException extends Exception {
}
