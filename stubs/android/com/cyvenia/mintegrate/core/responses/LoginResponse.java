// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.core.responses;

import com.cyvenia.mintegrate.core.models.UserSetting;

import java.util.ArrayList;

public class LoginResponse {
    private String pin;
    private String userID;
    private String authToken;
    private ArrayList<UserSetting> userSettings;

    public String getAuthToken() { return authToken; }
    public String getPin() { return pin; }
    public void setPin(String pin) { this.pin = pin; }
    public void setUserID(String userID) { this.userID = userID; }
    public void setAuthToken(String authToken) { this.authToken = authToken; }
    public void setUserSettings(ArrayList<UserSetting> userSettings) { this.userSettings = userSettings; }
}
