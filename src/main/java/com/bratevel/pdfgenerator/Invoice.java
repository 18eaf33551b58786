/*
 * Holds the data for one printable invoice as plain text values, plus a list of line items, and
 * can be serialized as a whole. Every amount, date and number is stored as an already formatted
 * string; nothing here parses, checks or computes totals. An invoice is built either with the
 * twelve-argument constructor or with the no-argument one followed by setters, and the getters and
 * setters only store and return the fields. The nested InvoiceItem class holds one line item in
 * the same string-only way and travels inside the invoice's item list.
 */
package com.bratevel.pdfgenerator;

import java.io.Serializable;
import java.util.ArrayList;

public class Invoice implements Serializable {
    /**
     * Java serialization compares this value when reading a stream, so changing it makes
     * previously written Invoice data fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Fields have no access modifier, so any class in com.bratevel.pdfgenerator can read or write
     * them directly, bypassing the setters below.
     */
    String companyName = "";
    String companyAddress = "";
    String gstNumber = "";
    String invoiceDate = "";
    String invoiceTime = "";
    String invoiceNumber = "";
    String title = "";
    String totalAmount = "";
    /**
     * Tip and discount start as "0.00" and the GST totals below as "0", so an invoice that never
     * sets them still holds a numeric-looking value, while most other fields default to an empty
     * string.
     */
    String tipAmount = "0.00";
    String discAmount = "0.00";
    String footerText = "";
    String subFooterText = "";
    String referenceNo = "";
    /**
     * Starts as an empty list so a default-built invoice has no items instead of null; the full
     * constructor and setInvoiceItems replace it with the caller's list reference, which may be
     * null.
     */
    ArrayList<InvoiceItem> invoiceItems = new ArrayList<>();
    String gstTitle = "";
    String excludedGst = "0";
    String totalGst = "0";
    String storeName = "";
    String storePhone = "";
    String storeAddr = "";
    String storeEmail = "";
    String empName = "";

    String paymentMode = "";
    String totalOutstanding = "";
    String roundOffAmount = "", amountTendered = "", change = "";

    /**
     * The split flag and the split amount strings are independent fields; setting the flag neither
     * fills nor clears them.
     */
    boolean isSplit = false;
    String splitAmt = "", additionalSplitTip="";
    String totalPaid = "";

    String finalSplitData = "";

    String tillNo = "";

    /**
     * Keeps every field at its declared default, for building an invoice step by step through the
     * setters.
     */
    public Invoice() {
    }

    /**
     * Sets only twelve fields; invoiceTime, tipAmount, discAmount, gstTitle, referenceNo, the
     * store, employee, payment, split and till fields keep their defaults until set. The last two
     * parameters are totalGst then excludedGst, the reverse of their declaration order, and both
     * are strings, so swapping them still compiles.
     */
    public Invoice(String companyName, String companyAddress, String gstNumber, String invoiceDate, String invoiceNumber, String title, String totalAmount, String footerText, String subFooterText, ArrayList<InvoiceItem> invoiceItems, String totalGst, String excludedGst) {
        this.companyName = companyName;
        this.companyAddress = companyAddress;
        this.gstNumber = gstNumber;
        this.invoiceDate = invoiceDate;
        this.invoiceNumber = invoiceNumber;
        this.title = title;
        this.totalAmount = totalAmount;
        this.footerText = footerText;
        this.subFooterText = subFooterText;
        this.invoiceItems = invoiceItems;
        this.totalGst = totalGst;
        this.excludedGst = excludedGst;
    }

    public String getTillNo() {
        return tillNo;
    }

    public void setTillNo(String tillNo) {
        this.tillNo = tillNo;
    }

    public String getInvoiceTime() {
        return invoiceTime;
    }

    public void setInvoiceTime(String invoiceTime) {
        this.invoiceTime = invoiceTime;
    }

    public String getFinalSplitData() {
        return finalSplitData;
    }

    public void setFinalSplitData(String finalSplitData) {
        this.finalSplitData = finalSplitData;
    }

    public String getTotalPaid() {
        return totalPaid;
    }

    public void setTotalPaid(String totalPaid) {
        this.totalPaid = totalPaid;
    }

    public String getAdditionalSplitTip() {
        return additionalSplitTip;
    }

    public void setAdditionalSplitTip(String additionalSplitTip) {
        this.additionalSplitTip = additionalSplitTip;
    }

    public String getSplitAmt() {
        return splitAmt;
    }

    public void setSplitAmt(String splitAmt) {
        this.splitAmt = splitAmt;
    }

    /**
     * Boolean accessor for the split flag; setSplit below is its writer.
     */
    public boolean isSplit() {
        return isSplit;
    }

    public void setSplit(boolean split) {
        isSplit = split;
    }

    public String getTotalOutstanding() {
        return totalOutstanding;
    }

    public void setTotalOutstanding(String totalOutstanding) {
        this.totalOutstanding = totalOutstanding;
    }

    public String getRoundOffAmount() {
        return roundOffAmount;
    }

    public void setRoundOffAmount(String roundOffAmount) {
        this.roundOffAmount = roundOffAmount;
    }

    public String getAmountTendered() {
        return amountTendered;
    }

    public void setAmountTendered(String amountTendered) {
        this.amountTendered = amountTendered;
    }

    public String getChange() {
        return change;
    }

    public void setChange(String change) {
        this.change = change;
    }

    public String getDiscAmount() {
        return discAmount;
    }

    public void setDiscAmount(String discAmount) {
        this.discAmount = discAmount;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getEmpName() {
        return empName;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public String getStorePhone() {
        return storePhone;
    }

    public void setStorePhone(String storePhone) {
        this.storePhone = storePhone;
    }

    public String getStoreEmail() {
        return storeEmail;
    }

    public void setStoreEmail(String storeEmail) {
        this.storeEmail = storeEmail;
    }

    public String getStoreAddr() {
        return storeAddr;
    }

    public void setStoreAddr(String storeAddr) {
        this.storeAddr = storeAddr;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getExcludedGst() {
        return excludedGst;
    }

    public void setExcludedGst(String excludedGst) {
        this.excludedGst = excludedGst;
    }

    public String getTotalGst() {
        return totalGst;
    }

    public void setTotalGst(String totalGst) {
        this.totalGst = totalGst;
    }

    public String getTipAmount() {
        return tipAmount;
    }

    public void setTipAmount(String tipAmount) {
        this.tipAmount = tipAmount;
    }

    public String getReferenceNo() {
        return referenceNo;
    }

    public void setReferenceNo(String referenceNo) {
        this.referenceNo = referenceNo;
    }

    public String getGstTitle() {
        return gstTitle;
    }

    public void setGstTitle(String gstTitle) {
        this.gstTitle = gstTitle;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getGstNumber() {
        return gstNumber;
    }

    public void setGstNumber(String gstNumber) {
        this.gstNumber = gstNumber;
    }

    public String getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(String invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getFooterText() {
        return footerText;
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    public String getSubFooterText() {
        return subFooterText;
    }

    public void setSubFooterText(String subFooterText) {
        this.subFooterText = subFooterText;
    }

    /**
     * Returns the stored list itself, so a caller adding or removing items changes this invoice's
     * items.
     */
    public ArrayList<InvoiceItem> getInvoiceItems() {
        return invoiceItems;
    }

    /**
     * Stores the given reference without copying; later changes to that list show up in this
     * invoice, and null is accepted.
     */
    public void setInvoiceItems(ArrayList<InvoiceItem> invoiceItems) {
        this.invoiceItems = invoiceItems;
    }

    ////////////////////   Invoice details data model starts ////////////////////////
    public static class InvoiceItem implements Serializable {
        /**
         * InvoiceItem must be Serializable because the invoice's item list is written along with
         * it; same rule as above for changing this value.
         */
        private static final long serialVersionUID = 1L;

        /**
         * All five item values are strings defaulting to empty; like Invoice's fields they are
         * package-private and not validated.
         */
        String itemName = "";
        String itemQty = "";
        String itemEach = "";
        String itemGst = "";
        String itemTotal = "";

        public InvoiceItem() {
        }

        /**
         * Parameters follow the field order, and since all are strings a misordered call still
         * compiles.
         */
        public InvoiceItem(String itemName, String itemQty, String itemEach, String itemGst, String itemTotal) {
            this.itemName = itemName;
            this.itemQty = itemQty;
            this.itemEach = itemEach;
            this.itemGst = itemGst;
            this.itemTotal = itemTotal;
        }

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public String getItemQty() {
            return itemQty;
        }

        public void setItemQty(String itemQty) {
            this.itemQty = itemQty;
        }

        public String getItemEach() {
            return itemEach;
        }

        public void setItemEach(String itemEach) {
            this.itemEach = itemEach;
        }

        public String getItemGst() {
            return itemGst;
        }

        public void setItemGst(String itemGst) {
            this.itemGst = itemGst;
        }

        public String getItemTotal() {
            return itemTotal;
        }

        public void setItemTotal(String itemTotal) {
            this.itemTotal = itemTotal;
        }
    }
}
