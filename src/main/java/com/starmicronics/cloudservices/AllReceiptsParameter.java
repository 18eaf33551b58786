/*
 * Holds this device's seven registration values in an enum map and copies them to and from one
 * private preferences file. Callers load before reading, merge new values with update and then
 * save to persist them. containsNullValue tells whether any value is still unset. Nothing reaches
 * the preferences until save is called.
 */
package com.starmicronics.cloudservices;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.EnumMap;
import java.util.Map;

/**
 * The retailer and device values of this device's cloud service registration. They are kept in
 * the app's SharedPreferences, one entry per identifier under its name.
 */
class AllReceiptsParameter {

    enum Identifier {
        RETAILER_KEY, RETAILER_SESSION, RETAILER_NAME, RETAILER_ID, DEVICE_ID, DEVICE_NAME, DEVICE_SESSION
    }

    private static final String PREFERENCES_NAME = "AllReceiptsParameter";

    /**
     * EnumMap keeps the keys in Identifier order, and after load every identifier has an entry,
     * possibly with a null value.
     */
    private final Map<Identifier, String> values = new EnumMap<>(Identifier.class);

    void load(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Clearing first means that values merged by update but never saved are dropped on reload.
        values.clear();
        for (Identifier identifier : Identifier.values()) {
            // A missing preference comes back as null, so a fresh install loads seven nulls.
            values.put(identifier, preferences.getString(identifier.name(), null));
        }
    }

    boolean save(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        for (Map.Entry<Identifier, String> entry : values.entrySet()) {
            // Per SharedPreferences.Editor, a null value removes that key rather than storing an
            // empty entry.
            editor.putString(entry.getKey().name(), entry.getValue());
        }
        // commit writes synchronously and returns false if the write failed, which lets the caller
        // react to a lost save.
        return editor.commit();
    }

    /**
     * This is also true before any load, because get then returns null for every identifier.
     */
    boolean containsNullValue() {
        for (Identifier identifier : Identifier.values()) {
            if (values.get(identifier) == null) {
                return true;
            }
        }
        return false;
    }

    String get(Identifier identifier) {
        return values.get(identifier);
    }

    void update(Map<Identifier, String> update) {
        // Only the given keys are overwritten and the others keep their values; a null in the
        // update clears that value.
        values.putAll(update);
    }
}
