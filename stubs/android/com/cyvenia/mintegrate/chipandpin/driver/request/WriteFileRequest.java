// Stand-in for the card-reader driver the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship.
package com.cyvenia.mintegrate.chipandpin.driver.request;

/** Announces the next chunk of the selected file; the chunk itself follows as the next frame. */
public class WriteFileRequest extends Request {
    public WriteFileRequest() {
        super("WRITE");
    }

    public void setChunk(int offset, int length, boolean last) {
        fields.subList(1, fields.size()).clear();
        fields.add(String.valueOf(offset));
        fields.add(String.valueOf(length));
        fields.add(last ? "1" : "0");
    }
}
