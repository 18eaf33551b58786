/*
 * Mutable, serializable record for one share of a split payment. It holds a share amount and a tip
 * as doubles, paid and fix flags, an int id, and the gateway, tender, change and round-off details
 * as strings. Its fields have package access, so classes in this package can read them directly as
 * well as through the getters and setters.
 */
package com.nz.appos.split;

import java.io.Serializable;

/**
 * Holds the split transaction data.
 */

public class SplitSetter implements Serializable {

    double splitAmt;
    double tipAmt;
    /**
     * The constructor never sets fix, so it starts false from Java's field default; paid is set to
     * false explicitly.
     */
    boolean paid,fix;
    int id;
    /**
     * Amount-like values here (roundOffAmt, and tenderAmt and changeAmt below) are strings rather
     * than numbers. Callers must parse them, and an unset one is the empty string, not zero.
     */
    String transactionNo, transactionStatus, transactionMode, gatewayRefNo,PosmateIncrementId,roundOffAmt;

    String channel,tenderAmt,changeAmt;

    /**
     * A fresh share starts unpaid: status "UNPAID", mode "0", tip 0, id 0 and empty strings for
     * the other text fields. splitAmt stays 0.0 until setSplitAmt is called.
     */
    public SplitSetter() {
        paid = false;
        tipAmt = 0;
        id = 0;
        transactionNo = "";
        transactionStatus = "UNPAID";
        transactionMode = "0";
        gatewayRefNo = "";
        PosmateIncrementId = "";
        roundOffAmt = "";
        channel = "";
        tenderAmt = "";
        changeAmt = "";
    }

    public String getTenderAmt() {
        return tenderAmt;
    }

    public void setTenderAmt(String tenderAmt) {
        this.tenderAmt = tenderAmt;
    }

    public String getChangeAmt() {
        return changeAmt;
    }

    public void setChangeAmt(String changeAmt) {
        this.changeAmt = changeAmt;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getPosmateIncrementId() {
        return PosmateIncrementId;
    }

    public void setPosmateIncrementId(String posmateIncrementId) {
        PosmateIncrementId = posmateIncrementId;
    }

    public String getRoundOffAmt() {
        return roundOffAmt;
    }

    public void setRoundOffAmt(String roundOffAmt) {
        this.roundOffAmt = roundOffAmt;
    }

    public String getGatewayRefNo() {
        return gatewayRefNo;
    }

    public void setGatewayRefNo(String gatewayRefNo) {
        this.gatewayRefNo = gatewayRefNo;
    }

    public String getTransactionMode() {
        return transactionMode;
    }

    public void setTransactionMode(String transactionMode) {
        this.transactionMode = transactionMode;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

    public void setTransactionStatus(String transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    public String getTransactionNo() {
        return transactionNo;
    }

    public void setTransactionNo(String transactionNo) {
        this.transactionNo = transactionNo;
    }

    public double getTipAmt() {
        return tipAmt;
    }

    public void setTipAmt(double tipAmt) {
        this.tipAmt = tipAmt;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getSplitAmt() {
        return splitAmt;
    }

    /**
     * The value is stored as given, with no rounding or range check, so a negative or sub-cent
     * amount is kept unchanged.
     */
    public void setSplitAmt(double splitAmt) {
        this.splitAmt = splitAmt;
    }

    public boolean isFix() {
        return fix;
    }

    public void setFix(boolean fix) {
        this.fix = fix;
    }

}
