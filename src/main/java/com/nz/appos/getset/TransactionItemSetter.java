/*
 * Collects everything known about one transaction so other code can store, print or email it.
 * Callers fill it through plain setters and read it back through getters, and no method computes
 * or checks anything. Each field has its own accessor pair and none reads another, so whoever sets
 * values such as the paid amount, tip and totals must keep them consistent. The tax map is the
 * only state created up front; the split map, invoice and logo arrays stay null until supplied.
 * Because serialVersionUID is fixed, data written before a field existed still loads, with that
 * field at its Java default (null, 0 or false) rather than its initializer.
 */
package com.nz.appos.getset;

import android.util.SparseArray;

import com.nz.appos.split.SplitSetter;
import com.bratevel.pdfgenerator.Invoice;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Mutable holder for one transaction, stored through Java serialization except the split map. It carries the
 * receipt text, logo bytes, invoice and per-rate tax entries. Amounts are kept partly as doubles
 * and partly as text.
 */
public class TransactionItemSetter implements Serializable {
    /**
     * Values for transactionMode. They are not contiguous (1 to 5, then 10 to 13 and 20), and the
     * default mode of 0 matches none of them.
     */
    public static final int CARD_MODE = 1;
    public static final int CASH_MODE = 2;
    public static final int EMAIL_MODE = 3;
    public static final int PRINT_MODE = 4;
    public static final int SPLIT_MODE = 5;
    public static final int SMARTPAY_MODE = 11;
    public static final int POSMATE_MODE = 10;
    public static final int POSMATE_LANDI_MODE = 13;
    public static final int MINT_MODE = 12;
    public static final int PAYTM_QR_MODE = 20;

    /**
     * Kept fixed so that adding or removing fields does not by itself make previously written
     * objects unreadable.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Package-private and handed out by reference: getLogoByteArray returns this same array, so a
     * caller that edits it changes this object. It is separate from companyLogo, and neither
     * setter touches the other.
     */
    byte[] logoByteArray = null;
    private String date = "";
    private String time = "";
    private String emailBody = "";
    private String receiptBody = "";
    private String receiptFilePath = "";
    private String transactionStatus = "";
    /**
     * Holds one of the *_MODE constants once set, and 0 until setTransactionMode is called.
     */
    private int transactionMode = 0;
    private double gst = 0;
    private double excGst = 0;
    private double totalAmount = 0;
    /**
     * Kept beside totalAmount and discountAmt with no code here linking them, so a caller that
     * changes one must update the others itself.
     */
    private double totalOrigional = 0;
    private double paidAmount = 0;
    private double discountAmt = 0;

    private String transactionNo = "";
    private String gatewayRefNo = "";
    private String posmateIncrementId = "";

    private boolean transactionDone = false;
    private boolean refundMode = false;

    /**
     * Written along with the rest of the object, so serialization fails with
     * NotSerializableException if the stored Invoice is not Serializable.
     */
    private Invoice invoice = null;
    private int countryCode = 0;

    /**
     * The tip and current paid and tip amounts are text. The string defaults differ across this
     * class ("0.00" here, "0" for refundAmt, empty for tenderAmt and changeAmt), so code that
     * parses them with Double.parseDouble must handle the empty default, which throws
     * NumberFormatException.
     */
    private String tipAmount = "0.00";
    private boolean splitPerformed = false;
    private String currentPaidAmt = "0.00";
    private String currentTipAmt = "0.00";
    private boolean transactionProcessed = false;
    private boolean saveLocally = false;

    private String reference = "";

    /**
     * Package-private like the two byte arrays, so classes in this package can read or write it
     * without the accessors.
     */
    int orderNo = 0;
    private boolean synced = false;

    byte[] companyLogo = null;

    private String companyName = "";
    private String companyAddr = "";
    private String custName = "";
    private String custAddr = "";
    private String gstNo = "";
    private String acctName = "";
    private String acctNo = "";
    private String refNo = "";
    private String roundOffAmt = "";
    private String txnModeValue = "";

    private boolean posMode = true;
    private String channel = "";
    private String tenderAmt = "";
    private String changeAmt = "";
    private String refundAmt = "0";

    public String getRefundAmt() {
        return refundAmt;
    }

    public void setRefundAmt(String refundAmt) {
        this.refundAmt = refundAmt;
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

    public String getTxnModeValue() {
        return txnModeValue;
    }

    public void setTxnModeValue(String txnModeValue) {
        this.txnModeValue = txnModeValue;
    }


    public String getPosmateIncrementId() {
        return posmateIncrementId;
    }

    public void setPosmateIncrementId(String posmateIncrementId) {
        this.posmateIncrementId = posmateIncrementId;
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

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * Reads saveLocally; the accessor names are spelled differently from the field.
     */
    public boolean isSaveLocaly() {
        return saveLocally;
    }

    public void setSaveLocaly(boolean saveLocally) {
        this.saveLocally = saveLocally;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public double getTotalOrigional() {
        return totalOrigional;
    }

    public void setTotalOrigional(double totalOrigional) {
        this.totalOrigional = totalOrigional;
    }

    public double getDiscountAmt() {
        return discountAmt;
    }

    public void setDiscountAmt(double discountAmt) {
        this.discountAmt = discountAmt;
    }

    public boolean isPosMode() {
        return posMode;
    }

    public void setPosMode(boolean posMode) {
        this.posMode = posMode;
    }

    public String getRefNo() {
        return refNo;
    }

    public void setRefNo(String refNo) {
        this.refNo = refNo;
    }

    /**
     * Returns the stored array itself, not a copy, so edits to it reach this object and any
     * serialized form written afterwards.
     */
    public byte[] getCompanyLogo() {
        return companyLogo;
    }

    public void setCompanyLogo(byte[] companyLogo) {
        this.companyLogo = companyLogo;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyAddr() {
        return companyAddr;
    }

    public void setCompanyAddr(String companyAddr) {
        this.companyAddr = companyAddr;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getCustAddr() {
        return custAddr;
    }

    public void setCustAddr(String custAddr) {
        this.custAddr = custAddr;
    }

    public String getGstNo() {
        return gstNo;
    }

    public void setGstNo(String gstNo) {
        this.gstNo = gstNo;
    }

    public String getAcctName() {
        return acctName;
    }

    public void setAcctName(String acctName) {
        this.acctName = acctName;
    }

    public String getAcctNo() {
        return acctNo;
    }

    public void setAcctNo(String acctNo) {
        this.acctNo = acctNo;
    }

    public boolean isTransactionProcessed() {
        return transactionProcessed;
    }

    public void setTransactionProcessed(boolean transactionProcessed) {
        this.transactionProcessed = transactionProcessed;
    }

    public String getCurrentPaidAmt() {
        return currentPaidAmt;
    }

    public void setCurrentPaidAmt(String currentPaidAmt) {
        this.currentPaidAmt = currentPaidAmt;
    }

    public String getCurrentTipAmt() {
        return currentTipAmt;
    }

    public void setCurrentTipAmt(String currentTipAmt) {
        this.currentTipAmt = currentTipAmt;
    }

    public boolean isSplitPerformed() {
        return splitPerformed;
    }

    public void setSplitPerformed(boolean splitPerformed) {
        this.splitPerformed = splitPerformed;
    }

    /**
     * Null until setSplitMap is called, and null again after deserialization since it is not
     * serialized; nothing in this class creates it.
     */
    public SparseArray<SplitSetter> getSplitMap() {
        return splitMap;
    }

    public void setSplitMap(SparseArray<SplitSetter> splitMap) {
        this.splitMap = splitMap;
    }

    /**
     * Because it is skipped on write, SparseArray and SplitSetter need not be Serializable for
     * this object to be stored. splitPerformed is written, so after a reload it can be true while
     * this map is null.
     */
    private transient SparseArray<SplitSetter> splitMap = null;


    public String getTipAmount() {
        return tipAmount;
    }

    public void setTipAmount(String tipAmount) {
        this.tipAmount = tipAmount;
    }

    public byte[] getLogoByteArray() {
        return logoByteArray;
    }

    public void setLogoByteArray(byte[] logoByteArray) {
        this.logoByteArray = logoByteArray;
    }

    public int getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(int countryCode) {
        this.countryCode = countryCode;
    }

    public Invoice getInvoice() {
        return invoice;
    }

    public void setInvoice(Invoice invoice) {
        this.invoice = invoice;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

    public void setTransactionStatus(String transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    public double getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(double paidAmount) {
        this.paidAmount = paidAmount;
    }

    public boolean isTransactionDone() {
        return transactionDone;
    }

    public void setTransactionDone(boolean transactionDone) {
        this.transactionDone = transactionDone;
    }

    public String getReceiptBody() {
        return receiptBody;
    }

    public void setReceiptBody(String receiptBody) {
        this.receiptBody = receiptBody;
    }

    public String getEmailBody() {
        return emailBody;
    }

    /**
     * Stores the parameter named receipt into emailBody, not receiptBody; setReceiptBody is the
     * separate setter for that.
     */
    public void setEmailBody(String receipt) {
        this.emailBody = receipt;
    }

    public String getReceiptFilePath() {
        return receiptFilePath;
    }

    public void setReceiptFilePath(String receiptFilePath) {
        this.receiptFilePath = receiptFilePath;
    }

    public String getTransactionNo() {
        return transactionNo;
    }

    public void setTransactionNo(String transactionNo) {
        this.transactionNo = transactionNo;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isRefundMode() {
        return refundMode;
    }

    public void setRefundMode(boolean refundMode) {
        this.refundMode = refundMode;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public double getGst() {
        return gst;
    }

    public void setGst(double gst) {
        this.gst = gst;
    }

    public double getExcGst() {
        return excGst;
    }

    public void setExcGst(double excGst) {
        this.excGst = excGst;
    }

    /**
     * Returns the live map, so entries a caller adds are kept in this object. It is null only if
     * setTaxInvoiceHashMap was given null or a written object held null.
     */
    public HashMap<Integer, TaxInvoiceItemSetter> getTaxInvoiceHashMap() {
        return taxInvoiceHashMap;
    }

    public void setTaxInvoiceHashMap(HashMap<Integer, TaxInvoiceItemSetter> taxInvoiceHashMap) {
        this.taxInvoiceHashMap = taxInvoiceHashMap;
    }

    /**
     * Each value must be Serializable for this object to be written while the map holds entries.
     */
    private HashMap<Integer, TaxInvoiceItemSetter> taxInvoiceHashMap = null;


    /**
     * Field initializers run before this body, so the field is always null here and each new
     * instance gets an empty map. Deserialization does not run this constructor, so a loaded
     * object keeps whatever map was written.
     */
    public TransactionItemSetter() {
        if (taxInvoiceHashMap == null)
            taxInvoiceHashMap = new HashMap<Integer, TaxInvoiceItemSetter>();
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getTransactionMode() {
        return transactionMode;
    }

    public void setTransactionMode(int transactionMode) {
        this.transactionMode = transactionMode;
    }

}
