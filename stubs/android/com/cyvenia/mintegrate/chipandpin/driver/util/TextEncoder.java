// Stand-in for the card-reader driver the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship.
package com.cyvenia.mintegrate.chipandpin.driver.util;

import java.nio.charset.StandardCharsets;

/** Text for the reader's display, as hex of its UTF-8 bytes. */
public class TextEncoder {
    public static String encode(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) hex.append(String.format("%02X", b));
        return hex.toString();
    }
}
