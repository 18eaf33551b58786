// Stand-in for the card-reader driver the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship.
package com.cyvenia.mintegrate.chipandpin.driver.request;

import com.cyvenia.mintegrate.chipandpin.driver.dto.AccountSelectionConfig;

import java.util.ArrayList;

/** What the reader is asked to take: amount in whole cents, kind of transaction, card interfaces. */
public class MIURAPaymentRequest {
    private boolean offlineMode;
    private boolean contactlessSupported;
    private boolean refund;
    private boolean isVoid;
    private String amount;
    private boolean eftposSupported;
    private boolean deviceHandlesApplicationSelection;
    private String countryCode;
    private boolean pinBypassSupported;
    private ArrayList pureEftposAids;
    private AccountSelectionConfig accountSelectionConfig;
    private boolean forceOnlinePinForCredit;
    private PaymentMode paymentMode = PaymentMode.MIURA_PAYMENT_MODE_CHIP;

    public void setOfflineMode(boolean offlineMode) { this.offlineMode = offlineMode; }
    public void setIsContactlessSupported(boolean supported) { this.contactlessSupported = supported; }
    public void setIsRefund(boolean refund) { this.refund = refund; }
    public boolean isRefund() { return refund; }
    public void setIsVoid(boolean isVoid) { this.isVoid = isVoid; }
    public boolean isVoid() { return isVoid; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getAmount() { return amount; }
    public void setIsEFTPOSSupported(boolean supported) { this.eftposSupported = supported; }
    public void setShouldDeviceHandleApplicationSelection(boolean device) { this.deviceHandlesApplicationSelection = device; }
    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
    public void setPinBypassSupported(boolean supported) { this.pinBypassSupported = supported; }
    public void setPureEFTPOSAids(ArrayList aids) { this.pureEftposAids = aids; }
    public void setAccountSelectionConfig(AccountSelectionConfig config) { this.accountSelectionConfig = config; }
    public void setForceOnlinePinForCredit(boolean force) { this.forceOnlinePinForCredit = force; }
    public void setPaymentMode(PaymentMode paymentMode) { this.paymentMode = paymentMode; }
    public PaymentMode getPaymentMode() { return paymentMode; }

    public enum PaymentMode {MIURA_PAYMENT_MODE_ALL, MIURA_PAYMENT_MODE_CHIP, MIURA_PAYMENT_MODE_CONTACTLESS}
}
