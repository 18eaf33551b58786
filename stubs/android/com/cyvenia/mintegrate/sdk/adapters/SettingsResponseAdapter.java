// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.sdk.adapters;

import com.cyvenia.mintegrate.core.responses.SettingsResponse;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/** Reads the user-settings answer: {responseCode, errorMessage, userSettings: [{property}]}. */
public class SettingsResponseAdapter implements JsonDeserializer<SettingsResponse> {
    @Override
    public SettingsResponse deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        return new Gson().fromJson(json, SettingsResponse.class);
    }
}
