// Stand-in for the card-reader driver the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship.
package com.cyvenia.mintegrate.chipandpin.driver.request;

/** Selects a file on the reader for writing; truncate mode empties it first. */
public class SelectFileRequest extends Request {
    public SelectFileRequest(SelectFileMode mode, String fileName) {
        super("SELECT", mode.name(), fileName);
    }

    public enum SelectFileMode {MIURASelectFilePacketModeTruncate}
}
