// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.sdk.utils;

import com.cyvenia.mintegrate.chipandpin.driver.response.MIURAGetDeviceInfoResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoUtil {
    /** The serial without separators or spaces, e.g. "123-456-789" gives "123456789". */
    public static String normalizeSerialNumber(String serial) {
        return serial == null ? null : serial.replaceAll("[\\s-]", "");
    }

    /** The serial in groups of three, e.g. "123456789" gives "123-456-789". */
    public static String formatSerialNumber(String serial) {
        String plain = normalizeSerialNumber(serial);
        return plain == null ? null : plain.replaceAll("(.{3})(?!$)", "$1-");
    }

    /** Readers of the M0 family report "hardware" as "M0xx-..."; a strict check also wants contactless. */
    public static boolean isCompatible(MIURAGetDeviceInfoResponse info, boolean strict) {
        if (info == null || info.getDeviceSerialNumber() == null) return false;
        Object hardware = info.getDeviceInfo().get("hardware");
        boolean family = hardware == null || String.valueOf(hardware).toUpperCase().startsWith("M0");
        return family && (!strict || info.getDeviceInfo().containsKey("contactless"));
    }

    /** Records the configuration version (signature) and the time it was seen for this reader serial. */
    public static JSONArray updateDeviceInfo(JSONArray devices, int version, String serial) throws JSONException {
        JSONArray updated = new JSONArray();
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.getJSONObject(i);
            if (!serial.equals(device.optString("serialnumber"))) updated.put(device);
        }
        JSONObject record = new JSONObject();
        record.put("serialnumber", serial);
        record.put("signature", String.valueOf(version));
        record.put("date", String.valueOf(System.currentTimeMillis()));
        return updated.put(record);
    }
}
