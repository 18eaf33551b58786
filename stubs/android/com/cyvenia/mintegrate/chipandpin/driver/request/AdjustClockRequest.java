// Stand-in for the card-reader driver the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship.
package com.cyvenia.mintegrate.chipandpin.driver.request;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Reads the reader's clock, or sets it once a time is given. */
public class AdjustClockRequest extends Request {
    public AdjustClockRequest() {
        super("CLOCK");
    }

    public void reset() {
        fields.subList(1, fields.size()).clear();
    }

    public void setTime(Calendar time) {
        reset();
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss", Locale.US);
        format.setTimeZone(time.getTimeZone());
        fields.add(format.format(time.getTime()));
    }
}
