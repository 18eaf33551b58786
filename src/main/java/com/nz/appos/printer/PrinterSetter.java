package com.nz.appos.printer;

/**
 * One printer found by a search in PrinterActivity: a Star port (type 0), or a Bluetooth or Epson
 * device (type 1). A Star port shows its port name as the device name.
 */
public class PrinterSetter {
    private String portName = "";
    private String macAddress = "";
    private String modelName = "";
    private String usbSerial = "";
    private String deviceName = "";
    private String bdAddress = "";
    private String ipAddress = "";
    private String target = "";
    private int type;
    private int deviceType;
    private boolean selected;

    public PrinterSetter() {
    }

    public PrinterSetter(String portName, String macAddress, String modelName, String usbSerial, int type) {
        this.portName = portName;
        this.macAddress = macAddress;
        this.modelName = modelName;
        this.usbSerial = usbSerial;
        this.type = type;
        this.deviceName = portName;
    }

    public String getPortName() {
        return portName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setBdAddress(String bdAddress) {
        this.bdAddress = bdAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }
}
