// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.core.responses;

public class ReaderDetailsResponse {
    private String batteryStatus;
    private String serialNumber;
    private String readerModel;
    private boolean contactlessSupported;
    private String hardwareName;

    public void setBatteryStatus(String batteryStatus) { this.batteryStatus = batteryStatus; }
    public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }
    public void setReaderModel(String readerModel) { this.readerModel = readerModel; }
    public void setContactlessSupported(boolean supported) { this.contactlessSupported = supported; }
    public void setHardwareName(String hardwareName) { this.hardwareName = hardwareName; }
}
