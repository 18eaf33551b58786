// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.sdk.validations.mock;

import com.cyvenia.mintegrate.sdk.handlers.TransactionOptions;

import java.io.IOException;

import retrofit.client.Client;
import retrofit.client.Request;
import retrofit.client.Response;

/**
 * The client test mode (SdkSettings.setTestMode) would switch to. Nothing in this build turns test
 * mode on, and no in-process server stands behind it: every call fails as a network error.
 */
public class MockClient implements Client {
    private final TransactionOptions options;
    private String activationCode;
    private String userID;
    private String pin;
    private String amount;

    public MockClient(TransactionOptions options) {
        this.options = options;
    }

    /** The signature recorded for a receipt the card holder signs on paper. */
    public static String getApproveSignOnSignature() {
        return "SIGNED-ON-PAPER";
    }

    public void setActivationCode(String activationCode) { this.activationCode = activationCode; }
    public void setUserID(String userID) { this.userID = userID; }
    public void setPIN(String pin) { this.pin = pin; }
    public void setAmount(String amount) { this.amount = amount; }

    @Override
    public Response execute(Request request) throws IOException {
        throw new IOException("test mode has no server: " + request.getUrl());
    }
}
