/*
 * Holds one slab's id, rate and default flag as plain package-private fields with accessors; the
 * two-argument constructor leaves slabId at 0.
 */
package com.nz.appos.gst;

public class GstRateItem {

    public GstRateItem() {}

    public GstRateItem(double rate, boolean defaultSlab) {
        this.rate = rate;
        this.defaultSlab = defaultSlab;
    }

    /**
     * Stays 0 until setSlabId is called, because neither constructor sets it.
     */
    int slabId = 0;
    public int getSlabId() {
        return slabId;
    }

    public void setSlabId(int slabId) {
        this.slabId = slabId;
    }

    public boolean isDefaultSlab() {
        return defaultSlab;
    }

    public void setDefaultSlab(boolean defaultSlab) {
        this.defaultSlab = defaultSlab;
    }

    double rate = 0;
    boolean defaultSlab = false;

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }
}
