// Stand-in for the card-reader driver the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship.
package com.cyvenia.mintegrate.chipandpin.driver.util;

import java.nio.charset.StandardCharsets;

/** File content sent as text goes to the reader as its UTF-8 bytes. */
public class CommandEncoder {
    public static byte[] encode(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
