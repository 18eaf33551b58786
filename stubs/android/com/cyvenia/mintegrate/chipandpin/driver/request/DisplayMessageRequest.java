// Stand-in for the card-reader driver the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship.
package com.cyvenia.mintegrate.chipandpin.driver.request;

/** Shows text (hex, see TextEncoder) on the reader's display. */
public class DisplayMessageRequest extends Request {
    public DisplayMessageRequest(String encodedText) {
        super("DISPLAY", encodedText);
    }
}
