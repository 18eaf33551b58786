/*
 * Holds one line of a tax invoice: item name, description and unit, quantity and money amounts as
 * text, a GST part and rate, category data, ids tying the line to a product, group, department,
 * transaction and invoice, and flags for add-on, refund and a temporary check. Every accessor
 * reads or replaces a single field without validation, and no amount is computed from another, so
 * totals stay consistent only if callers set them together. Instances can be serialized and
 * cloned.
 */
package com.nz.appos.getset;

import java.io.Serializable;

public class TaxInvoiceItemSetter implements Serializable, Cloneable
{
    /**
     * Object.clone copies each field; all are primitives or Strings, so the copy shares no
     * changeable state and one line can be altered without touching the original.
     */
    public Object clone () throws CloneNotSupportedException
    {
        return super.clone ();
    }
    
    /**
     * Fixed at 1; changing it breaks deserializing instances written before.
     */
    private static final long   serialVersionUID   = 1l;
    /**
     * Fields from here to gstPart have no access modifier, so any class in com.nz.appos.getset can
     * read or write them directly, bypassing the setters.
     */
    String                      mItemName          = "";
    /**
     * prevName and prevEach sit beside the current name and each price; nothing here copies one
     * into the other, so callers decide when to keep the earlier values.
     */
    String    prevName           = "";
    String    unitName           = "";
    String                      mItemDescription   = "";
    /**
     * Quantity starts as "1" and the money fields as "0.00"; they are text, so quantity "2" at
     * each "4.50" yields a total only once a caller computes and stores "9.00".
     */
    String                      mQuantity          = "1";
    String                      mUnitCost          = "0.00";
    String                      mEach              = "0.00";
    String    prevEach           = "0.00";
    String                      mGstTotal          = "0.00";
    String                      mTotal             = "0.00";
    int       departmentId       = 0;
    int       colorCode          = 0;
    String    transactionNo       = "";
    /**
     * A double, unlike the text totals, so it can be summed directly; setting it does not change
     * mGstTotal.
     */
    double    gstPart            = 0.00;
    private   String            categoryName       = "";
    private   String            categoryColor      = "";
    /**
     * Defaults to true here, whereas InventorySetter defaults its gstEnabled to false.
     */
    private   boolean           gstEnabled         = true;
    private   double            gstRate            = 0.0;
    /**
     * A long, while productId and groupProductId are ints.
     */
    private   long              groupId            = 0;
    private   int               productId          = 0;
    private   int               groupProductId     = 0;
    
    private   boolean           isAddOn            = false;
    private   boolean           tempChecked        = false;
    
    /**
     * Only records the state; marking a line refunded changes no amount.
     */
    private   boolean           refunded           = false;
    
    private   String            invoiceId          = "";
    
    public String getInvoiceId ()
    {
        return invoiceId;
    }
    
    public void setInvoiceId ( String invoiceId )
    {
        this.invoiceId = invoiceId;
    }
    
    public boolean isRefunded ()
    {
        return refunded;
    }
    
    public void setRefunded ( boolean refunded )
    {
        this.refunded = refunded;
    }
    
    public boolean isTempChecked ()
    {
        return tempChecked;
    }
    
    public void setTempChecked ( boolean tempChecked )
    {
        this.tempChecked = tempChecked;
    }
    
    public boolean isAddOn ()
    {
        return isAddOn;
    }
    
    public void setAddOn ( boolean addOn )
    {
        isAddOn = addOn;
    }
    
    public int getProductId ()
    {
        return productId;
    }
    
    public void setProductId ( int productId )
    {
        this.productId = productId;
    }
    
    public long getGroupId ()
    {
        return groupId;
    }
    
    public void setGroupId ( long groupId )
    {
        this.groupId = groupId;
    }
    
    public int getGroupProductId ()
    {
        return groupProductId;
    }
    
    public void setGroupProductId ( int groupProductId )
    {
        this.groupProductId = groupProductId;
    }
    
    public String getUnitName ()
    {
        return unitName;
    }
    
    public void setUnitName ( String unitName )
    {
        this.unitName = unitName;
    }
    
    public double getGstRate ()
    {
        return gstRate;
    }
    
    public void setGstRate ( double gstRate )
    {
        this.gstRate = gstRate;
    }
    
    public String getPrevName ()
    {
        return prevName;
    }
    
    public void setPrevName ( String prevName )
    {
        this.prevName = prevName;
    }
    
    public String getPrevEach ()
    {
        return prevEach;
    }
    
    public void setPrevEach ( String prevEach )
    {
        this.prevEach = prevEach;
    }
    
    public double getGstPart ()
    {
        return gstPart;
    }
    
    public void setGstPart ( double gstPart )
    {
        this.gstPart = gstPart;
    }
    
    public String getCategoryColor ()
    {
        return categoryColor;
    }
    
    public void setCategoryColor ( String categoryColor )
    {
        this.categoryColor = categoryColor;
    }
    
    public String getTransactionNo ()
    {
        return transactionNo;
    }
    
    public void setTransactionNo ( String transactionNo )
    {
        this.transactionNo = transactionNo;
    }
    
    public String getCategoryName ()
    {
        return categoryName;
    }
    
    public void setCategoryName ( String categoryName )
    {
        this.categoryName = categoryName;
    }
    
    public boolean isGstEnabled ()
    {
        return gstEnabled;
    }
    
    public void setGstEnabled ( boolean gstEnabled )
    {
        this.gstEnabled = gstEnabled;
    }
    
    public int getColorCode ()
    {
        return colorCode;
    }
    
    public void setColorCode ( int colorCode )
    {
        this.colorCode = colorCode;
    }
    
    public String getEach ()
    {
        return mEach;
    }
    
    /**
     * The accessors for mEach drop the m prefix as getEach and setEach, unlike the other m fields,
     * whose accessors keep it.
     */
    public void setEach ( String mEach )
    {
        this.mEach = mEach;
    }
    
    public String getmItemName ()
    {
        return mItemName;
    }
    
    public void setmItemName ( String mItemName )
    {
        this.mItemName = mItemName;
    }
    
    public String getmItemDescription ()
    {
        return mItemDescription;
    }
    
    public void setmItemDescription ( String mItemDescription )
    {
        this.mItemDescription = mItemDescription;
    }
    
    public String getmQuantity ()
    {
        return mQuantity;
    }
    
    public void setmQuantity ( String mQuantity )
    {
        this.mQuantity = mQuantity;
    }
    
    public String getmUnitCost ()
    {
        return mUnitCost;
    }
    
    public void setmUnitCost ( String mUnitCost )
    {
        this.mUnitCost = mUnitCost;
    }
    
    public String getmGstTotal ()
    {
        return mGstTotal;
    }
    
    public void setmGstTotal ( String mGstTotal )
    {
        this.mGstTotal = mGstTotal;
    }
    
    public String getmTotal ()
    {
        return mTotal;
    }
    
    public void setmTotal ( String mTotal )
    {
        this.mTotal = mTotal;
    }
    
    public int getDepartmentId ()
    {
        return departmentId;
    }
    
    public void setDepartmentId ( int departmentId )
    {
        this.departmentId = departmentId;
    }
}
