package com.nz.appos.refund;

import java.io.Serializable;

/**
 * A refund log entry (a row of REFUND_LOG): what was refunded, how, when and on which invoice.
 */
public class RefundLogSetter implements Serializable {

    private static final long serialVersionUID = 1L;
    private String refundId = "";
    private String refundAmt = "";
    private String refundComment = "";
    String merchantReceipt = "";
    private String discount = "";
    String paymentOption = "";
    private String time = "";
    String invoiceNo = "";
    private String date = "";
    private String paidAmt = "";
    private String gstNo = "";
    private String companyName = "";
    private String companyAddr = "";

    public String getRefundId() {
        return refundId;
    }

    public void setRefundId(String refundId) {
        this.refundId = refundId;
    }

    public String getRefundAmt() {
        return refundAmt;
    }

    public void setRefundAmt(String refundAmt) {
        this.refundAmt = refundAmt;
    }

    public String getRefundComment() {
        return refundComment;
    }

    public void setRefundComment(String refundComment) {
        this.refundComment = refundComment;
    }

    public String getMerchantReceipt() {
        return merchantReceipt;
    }

    public void setMerchantReceipt(String merchantReceipt) {
        this.merchantReceipt = merchantReceipt;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getPaymentOption() {
        return paymentOption;
    }

    public void setPaymentOption(String paymentOption) {
        this.paymentOption = paymentOption;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPaidAmt() {
        return paidAmt;
    }

    public void setPaidAmt(String paidAmt) {
        this.paidAmt = paidAmt;
    }

    public void setGstNo(String gstNo) {
        this.gstNo = gstNo;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setCompanyAddr(String companyAddr) {
        this.companyAddr = companyAddr;
    }
}
