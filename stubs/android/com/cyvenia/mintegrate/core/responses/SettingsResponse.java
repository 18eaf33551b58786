// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.core.responses;

import com.cyvenia.mintegrate.core.models.UserSetting;

import java.util.ArrayList;

public class SettingsResponse extends BaseResponse {
    private ArrayList<UserSetting> userSettings;

    public ArrayList<UserSetting> getUserSettings() { return userSettings; }
}
