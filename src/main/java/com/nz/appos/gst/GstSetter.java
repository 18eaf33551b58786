/*
 * Holds two independent flags, gstStatus and inclusiveStatus, with accessors. Both start true with
 * the no-argument constructor, and the two-argument constructor sets each explicitly.
 */
package com.nz.appos.gst;

public class GstSetter {
    private boolean gstStatus = true;
    private boolean inclusiveStatus = true;

    public GstSetter() {

    }
    public GstSetter(boolean gstStatus, boolean inclusiveStatus) {
        this.gstStatus = gstStatus;
        this.inclusiveStatus = inclusiveStatus;
    }

    public boolean isGstStatus() {
        return gstStatus;
    }

    public void setGstStatus(boolean gstStatus) {
        this.gstStatus = gstStatus;
    }

    public boolean isInclusiveStatus() {
        return inclusiveStatus;
    }

    public void setInclusiveStatus(boolean inclusiveStatus) {
        this.inclusiveStatus = inclusiveStatus;
    }
}
