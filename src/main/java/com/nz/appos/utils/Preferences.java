package com.nz.appos.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.starmicronics.starioextension.StarIoExt;

import java.util.Arrays;
import java.util.List;

/**
 * The app's saved settings, one SharedPreferences file. getInstance sets up the object it is called
 * on and returns it; the file is opened on first use, so a Service may call it before it is
 * attached. A missing key reads "", 0 or false; a number stored by putInt reads as its digits through
 * getString; any other key stored under another type reads "", 0 or false.
 */
public class Preferences {

    private static final String PREF_NAME = "appos_prefs";
    private static final String KEY_AUTH_TOKEN = "auth_token";
    /**
     * The Star emulations by the index PrinterActivity saves under EMULATION.
     */
    private static final List<StarIoExt.Emulation> EMULATIONS = Arrays.asList(StarIoExt.Emulation.StarPRNT,
            StarIoExt.Emulation.StarLine, StarIoExt.Emulation.StarGraphic, StarIoExt.Emulation.StarDotImpact,
            StarIoExt.Emulation.EscPos, StarIoExt.Emulation.EscPosMobile, StarIoExt.Emulation.None);

    private Context mContext;
    private SharedPreferences sharedPreferences;

    public Preferences getInstance(Context context) {
        mContext = context;
        return this;
    }

    private SharedPreferences prefs() {
        if (sharedPreferences == null) {
            Context app = mContext.getApplicationContext();
            sharedPreferences = (app != null ? app : mContext).getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    private Object get(String key) {
        return prefs().getAll().get(key);
    }

    public String getString(String key) {
        Object value = get(key);
        return value instanceof String || value instanceof Integer ? String.valueOf(value) : "";
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        Object value = get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public long getLong(String key) {
        Object value = get(key);
        return value instanceof Long ? (Long) value : 0L;
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public String getauthToken() {
        return getString(KEY_AUTH_TOKEN);
    }

    public void setauthToken(String token) {
        putString(KEY_AUTH_TOKEN, token);
    }

    /**
     * The Star printer chosen in PrinterActivity: its port, and the port settings the print path
     * opens it with (PORT_ADDRESS).
     */
    public String getPortName() {
        return getString("PORT");
    }

    public String getPortSettings() {
        return getString("PORT_ADDRESS");
    }

    public StarIoExt.Emulation getEmulation() {
        Object value = get("EMULATION");
        int index = value instanceof Integer ? (Integer) value : -1;
        return index >= 0 && index < EMULATIONS.size() ? EMULATIONS.get(index) : StarIoExt.Emulation.None;
    }

    /**
     * Saves the chosen printer's port, port settings, model and device name; a null emulation
     * forgets the saved one.
     */
    public void writePrinterInfo(String portName, String portSettings, String modelName, String deviceName,
                                 StarIoExt.Emulation emulation) {
        putString("PORT", portName);
        putString("PORT_ADDRESS", portSettings);
        putString("PORT_MODEL", modelName);
        putString("EPSONDEVICE", deviceName);
        if (emulation == null) {
            prefs().edit().remove("EMULATION").apply();
        } else {
            putInt("EMULATION", EMULATIONS.indexOf(emulation));
        }
    }
}
