// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.core.requests;

import com.cyvenia.mintegrate.core.ErrorCallback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.responses.LoginResponse;

public class SubmitLoginRequest extends RequestBase {
    private String userID;
    private String userPin;

    public String getUserID() { return userID; }
    public void setUserID(String userID) { this.userID = userID; }
    public String getUserPin() { return userPin; }
    public void setUserPin(String userPin) { this.userPin = userPin; }

    public interface LoginCallback extends ErrorCallback {
        void onWaitForTerms(Session session);

        void onWaitForUserActivation(Session session);

        void onWaitForChangePIN(Session session);

        void onCompletion(Session session, LoginResponse response);
    }
}
