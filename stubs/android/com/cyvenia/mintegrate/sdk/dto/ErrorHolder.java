// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.sdk.dto;

/** internalError: the server's or reader's own code; externalError: the code the caller sees. */
public class ErrorHolder {
    private int externalError;
    private int internalError;
    private String internalErrorMessage;

    public int getExternalError() { return externalError; }
    public void setExternalError(int externalError) { this.externalError = externalError; }
    public int getInternalError() { return internalError; }
    public void setInternalError(int internalError) { this.internalError = internalError; }
    public String getInternalErrorMessage() { return internalErrorMessage; }
    public void setInternalErrorMessage(String message) { this.internalErrorMessage = message; }
}
