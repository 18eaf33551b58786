/*
 * Builds a versioned request JSON from a key map: a top-level version "1.0" and the integrator API
 * key, plus a data object holding only the app-switch key. Returns null for a null or empty map or
 * when JSONException is thrown.
 */
package com.cyvenia.mintegrate.sdk.utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestJsonBuilder {

    private static final String KEY_VERSION = "version";
    private static final String KEY_INTEGRATOR_API_KEY = "integratorApiKey";
    private static final String KEY_APP_SWITCH_API_KEY = "appSwitchIntegratorApiKey";
    private static final String KEY_DATA = "data";

    // region-public-methods
    public static JSONObject buildRequest(HashMap<String, String> keyValues) {
        try {
            if(keyValues != null && !keyValues.isEmpty()){
                // Build data object, all values of type string
                JSONObject dataJsonObject = new JSONObject();
                // Other map entries are ignored. A missing key yields null, and org.json put with
                // a null value removes the mapping, so that key is left out.
                dataJsonObject.put(KEY_APP_SWITCH_API_KEY, keyValues.get(KEY_APP_SWITCH_API_KEY));

                JSONObject response = new JSONObject();
                response.put(KEY_VERSION, "1.0");
                response.put(KEY_INTEGRATOR_API_KEY, keyValues.get(KEY_INTEGRATOR_API_KEY));
                response.put(KEY_DATA, dataJsonObject);

                return response;
            } else {
                return null;
            }
        } catch (JSONException je) {
            je.printStackTrace();
            return null;
        }
    }

}
