/*
 * Holds four separate Integer-keyed maps of TransactionItemSetter and only stores and returns
 * them. All four start null and nothing here creates them, so callers must set a map before
 * reading or adding to it. Serializing this object writes every TransactionItemSetter in the maps,
 * each without its transient split map.
 */
package com.nz.appos.getset;

import java.io.Serializable;
import java.util.HashMap;

public class TransactionSetter implements Serializable{
    private static final long serialVersionUID = 1L;
    private HashMap<Integer, TransactionItemSetter> posTransactionMap = null;
    private HashMap<Integer, TransactionItemSetter> invoiceTransactionMap = null;
    private HashMap<Integer, TransactionItemSetter> invoicePendingTransMap = null;
    private HashMap<Integer, TransactionItemSetter> invoiceFullTransactionMap = null;

    /**
     * Each getter returns the live map, so changes made through it alter this object's state
     * directly.
     */
    public HashMap<Integer, TransactionItemSetter> getInvoiceFullTransactionMap() {
        return invoiceFullTransactionMap;
    }

    public void setInvoiceFullTransactionMap(HashMap<Integer, TransactionItemSetter> invoiceFullTransactionMap) {
        this.invoiceFullTransactionMap = invoiceFullTransactionMap;
    }

    public HashMap<Integer, TransactionItemSetter> getPosTransactionMap() {
        return posTransactionMap;
    }

    public void setPosTransactionMap(HashMap<Integer, TransactionItemSetter> posTransactionMap) {
        this.posTransactionMap = posTransactionMap;
    }

    public HashMap<Integer, TransactionItemSetter> getInvoiceTransactionMap() {
        return invoiceTransactionMap;
    }

    public void setInvoiceTransactionMap(HashMap<Integer, TransactionItemSetter> invoiceTransactionMap) {
        this.invoiceTransactionMap = invoiceTransactionMap;
    }

    public HashMap<Integer, TransactionItemSetter> getInvoicePendingTransMap() {
        return invoicePendingTransMap;
    }

    public void setInvoicePendingTransMap(HashMap<Integer, TransactionItemSetter> invoicePendingTransMap) {
        this.invoicePendingTransMap = invoicePendingTransMap;
    }
}
