// Stand-in for the card-reader driver the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship.
package com.cyvenia.mintegrate.chipandpin.driver.request;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A command for the reader: its name and arguments joined by '|', as UTF-8 text. */
public class Request {
    protected final List<String> fields = new ArrayList<>();

    public Request(String... fields) {
        this.fields.addAll(Arrays.asList(fields));
    }

    public byte[] getBytes() {
        return String.join("|", fields).getBytes(StandardCharsets.UTF_8);
    }
}
