// Stand-in for the card-reader driver the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship.
package com.cyvenia.mintegrate.chipandpin.driver.response;

import com.cyvenia.mintegrate.chipandpin.driver.data.ResponseData;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * One frame from the reader, in the text form the simulated reader speaks:
 * "S|status|tag|value|..." answers a command, "U|status|tag|value|..." is an event the reader
 * sends on its own (card inserted, result ready). Status 9000 is success, anything else an error.
 */
public class Response {
    private final boolean solicited;
    private final String status;
    private final ResponseData data;

    public Response(byte[] frame) {
        String[] parts = new String(frame, StandardCharsets.UTF_8).split("\\|", -1);
        solicited = "S".equals(parts[0]);
        status = parts.length > 1 ? parts[1] : "";
        data = new ResponseData(new ArrayList<>(Arrays.asList(parts).subList(Math.min(2, parts.length), parts.length)));
    }

    public ResponseData getData() { return data; }
    public boolean isSolicited() { return solicited; }
    public boolean isError() { return !"9000".equals(status); }
    public String getStatus() { return status; }
}
