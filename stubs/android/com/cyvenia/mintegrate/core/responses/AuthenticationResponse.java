// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.core.responses;

public class AuthenticationResponse extends BaseResponse {
    private String authToken;
    private boolean activationRequired;

    public String getAuthToken() { return authToken; }
    public boolean isActivationRequired() { return activationRequired; }
    public void setActivationRequired(boolean activationRequired) { this.activationRequired = activationRequired; }
}
