// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.sdk.utils;

/** A server's text response code as a number; a missing or non-numeric code gives 0. */
public class ResponseCodeMapper {
    public static int parseCode(String code) {
        try {
            return code == null ? 0 : Integer.parseInt(code.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int mapResponseCode(String code) { return parseCode(code); }

    public static int map(String code) { return parseCode(code); }
}
