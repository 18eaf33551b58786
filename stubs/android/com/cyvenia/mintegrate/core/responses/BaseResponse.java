// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.core.responses;

/** A server answer: Gson fills the fields from the JSON keys of the same names. */
public class BaseResponse {
    private String responseCode;
    private String errorMessage;

    public String getResponseCode() { return responseCode; }
    public String getErrorMessage() { return errorMessage; }
}
