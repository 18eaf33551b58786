// Stand-in for the card-reader driver the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship.
package com.cyvenia.mintegrate.chipandpin.driver.data;

import java.util.ArrayList;

/** The data of a reader reply: a flat list of tag, value, tag, value... */
public class ResponseData {
    private final ArrayList<String> items;

    public ResponseData(ArrayList<String> items) {
        this.items = items;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    /** SIX_F when the reply holds a file-control template (tag 6F), as a selected file gives. */
    public StatusCode getCode() {
        return items.indexOf("6F") == 0 ? StatusCode.SIX_F : StatusCode.OTHER;
    }

    public String get(String tag) {
        int at = items.indexOf(tag);
        return at < 0 || at + 1 >= items.size() ? null : items.get(at + 1);
    }

    public enum StatusCode {SIX_F, OTHER}
}
