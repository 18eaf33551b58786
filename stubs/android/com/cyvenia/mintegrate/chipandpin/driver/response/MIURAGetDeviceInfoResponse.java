// Stand-in for the card-reader driver the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship.
package com.cyvenia.mintegrate.chipandpin.driver.response;

import com.cyvenia.mintegrate.chipandpin.driver.data.ResponseData;

import java.util.HashMap;

/**
 * The reader's identity from its INFO reply: serial (DF0D), name (DF0E), battery (DF0F), hardware
 * (DF10), "contactless" (DF11, present only when it takes taps) and each configuration file as
 * CF "name=version".
 */
public class MIURAGetDeviceInfoResponse {
    private final String serialNumber;
    private final String name;
    private final String battery;
    private final HashMap<String, Object> deviceInfo = new HashMap<>();
    private final HashMap<String, String> configFiles = new HashMap<>();

    public MIURAGetDeviceInfoResponse(ResponseData data) {
        serialNumber = data.get("DF0D");
        name = data.get("DF0E");
        battery = data.get("DF0F");
        if (data.get("DF10") != null) deviceInfo.put("hardware", data.get("DF10"));
        if (data.get("DF11") != null) deviceInfo.put("contactless", data.get("DF11"));
        for (int i = 0; i + 1 < data.getItems().size(); i += 2) {
            if ("CF".equals(data.getItems().get(i))) {
                String[] file = data.getItems().get(i + 1).split("=", 2);
                configFiles.put(file[0], file.length > 1 ? file[1] : "");
            }
        }
    }

    public String getDeviceSerialNumber() { return serialNumber; }
    public String getDeviceName() { return name; }
    public String getBatteryLevel() { return battery; }
    public HashMap<String, Object> getDeviceInfo() { return deviceInfo; }
    public HashMap<String, String> getConfigFileArray() { return configFiles; }
}
