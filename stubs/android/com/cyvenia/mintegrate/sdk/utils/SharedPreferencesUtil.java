// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/** The SDK's own preferences: reader records, terminal settings file, signature PIN and switch. */
public class SharedPreferencesUtil {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mintegrate_sdk", Context.MODE_PRIVATE);
    }

    public static JSONArray getDeviceInfo(Context context) {
        try {
            return new JSONArray(prefs(context).getString("device_info", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public static void putDeviceInfo(JSONArray devices, Context context) {
        prefs(context).edit().putString("device_info", devices.toString()).apply();
    }

    public static String getTerminalSettingsFileName(Context context) {
        return prefs(context).getString("terminal_settings_file", "");
    }

    public static void saveTerminalSettingsFileName(Context context, String name) {
        prefs(context).edit().putString("terminal_settings_file", name).apply();
    }

    public static String getTerminalSettingsFileVersion(Context context) {
        return prefs(context).getString("terminal_settings_version", "");
    }

    public static void saveTerminalSettingsFileVersion(Context context, String version) {
        prefs(context).edit().putString("terminal_settings_version", version).apply();
    }

    public static String getPin(Context context) {
        return prefs(context).getString("pin", null);
    }

    public static void savePin(String encryptedPin, Context context) {
        prefs(context).edit().putString("pin", encryptedPin).apply();
    }

    public static boolean getSignatureStatus(Context context) {
        return prefs(context).getBoolean("signature_verification", false);
    }

    public static void saveSignatureStatus(Boolean enabled, Context context) {
        prefs(context).edit().putBoolean("signature_verification", enabled).apply();
    }
}
