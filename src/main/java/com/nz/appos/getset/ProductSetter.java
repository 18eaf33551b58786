/*
 * Represents one product as a flat, mutable record: names and category, pricing split into GST and
 * non-GST parts, price and quantity as text, ids for user, category, product, unit and GST,
 * display and position data, and several state flags. Each accessor reads or replaces exactly one
 * field without validation, and no field is computed from another. The class also publishes three
 * integer codes, OFF_ADD, OFF_UPDATE and OFF_DEL. Instances can be serialized and cloned, and a
 * clone shares nothing changeable because all fields are primitives or Strings.
 */
package com.nz.appos.getset;

import java.io.Serializable;

public class ProductSetter implements Serializable, Cloneable
{
    /**
     * Fixed at 1; changing it stops earlier serialized instances from deserializing.
     */
    private static final long serialVersionUID = 1l;
    /**
     * Public codes 1, 2 and 3, one per constant; they are distinct, so an int can be compared
     * against each without ambiguity.
     */
    public static final  int OFF_ADD        = 1;
    public static final  int OFF_UPDATE     = 2;
    public static final  int OFF_DEL        = 3;
    private              String category_name        = "";
    /**
     * Boolean fields named isX get accessors isX() and setX(), so isActiveEnabled, isAddOn,
     * isPosEnabled, isItemSelected, isMixed and isSync appear to bean-style tools as
     * activeEnabled, addOn, posEnabled, itemSelected, mixed and sync.
     */
    private              boolean isActiveEnabled     = false;
    private              boolean isAddOn             = false;
    private              boolean isPosEnabled        = false;
    private              boolean isItemSelected      = false;
    private              String product_name         = "";
    private              String imageLink            = "";
    private              String barcodeData          = "";
    private              String  description         = "";
    /**
     * Price and quantity are stored as text, separate from the numeric nonGstPrice and gstPrice;
     * setting one never updates the others, so callers must keep them in step.
     */
    private              String  price               = "";
    private              String  quantity            = "";
    private              String  unitName            = "";
    private              boolean isMixed             = false;
    /**
     * Both positions start at -1 instead of 0, so a fresh instance reports a negative position
     * until a setter runs.
     */
    private              int     dragPosition        = -1;
    private              int     selfPosition        = -1;
    private              int     displayType         = 0;
    private              int     userId              = 0;
    private              boolean isSync              = false;
    private              boolean gstInclusive        = true;
    /**
     * Starts at -1, unlike the 0.0 starting rate in InventorySetter and TaxInvoiceItemSetter; for
     * example, multiplying a price of 10.00 by an unset rate gives -10.00.
     */
    private              double  gstRate             = -1d;
    private              double  nonGstPrice         = 0.0d;
    private              double  gstPrice            = 0.0d;
    private              int     categoryId          = 0;
    private              int     productId           = 0;
    /**
     * Starts at 0, a value not equal to OFF_ADD, OFF_UPDATE or OFF_DEL.
     */
    private              int     status              = 0;
    /**
     * An int here, while InventorySetter keeps its unit id as a String.
     */
    private              int     unitId              = 0;
    private              int     gstId               = 0;
    /**
     * Like isItemSelected, a plain flag with no effect on any other field.
     */
    private              boolean tempChecked         = false;
    private              int     addOnCount          = 0;
    /**
     * Colour kept as an opaque string with a fixed default; this class neither parses nor checks
     * it.
     */
    private              String  categoryColor       = "#DC3F51B5";
    
    /**
     * Object.clone copies every field by value; since all are primitives or Strings, changing the
     * copy leaves the original intact.
     */
    public Object clone () throws CloneNotSupportedException
    {
        return super.clone ();
    }
    
    public String getCategoryColor ()
    {
        return categoryColor;
    }
    
    public void setCategoryColor ( String categoryColor )
    {
        this.categoryColor = categoryColor;
    }
    
    public int getAddOnCount ()
    {
        return addOnCount;
    }
    
    /**
     * No check is made, so a negative or stale count is stored as given.
     */
    public void setAddOnCount ( int addOnCount )
    {
        this.addOnCount = addOnCount;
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
    
    public int getUnitId ()
    {
        return unitId;
    }
    
    public void setUnitId ( int unitId )
    {
        this.unitId = unitId;
    }
    
    public int getGstId ()
    {
        return gstId;
    }
    
    public void setGstId ( int gstId )
    {
        this.gstId = gstId;
    }
    
    public int getStatus ()
    {
        return status;
    }
    
    public void setStatus ( int status )
    {
        this.status = status;
    }
    
    public int getProductId ()
    {
        return productId;
    }
    
    public void setProductId ( int productId )
    {
        this.productId = productId;
    }
    
    public int getCategoryId ()
    {
        return categoryId;
    }
    
    public void setCategoryId ( int categoryId )
    {
        this.categoryId = categoryId;
    }
    
    public int getUserId ()
    {
        return userId;
    }
    
    public void setUserId ( int userId )
    {
        this.userId = userId;
    }
    
    public String getUnitName ()
    {
        return unitName;
    }
    
    public void setUnitName ( String unitName )
    {
        this.unitName = unitName;
    }
    
    public String getImageLink ()
    {
        return imageLink;
    }
    
    public void setImageLink ( String imageLink )
    {
        this.imageLink = imageLink;
    }
    
    public String getBarcodeData ()
    {
        return barcodeData;
    }
    
    public void setBarcodeData ( String barcodeData )
    {
        this.barcodeData = barcodeData;
    }
    
    public int getDisplayType ()
    {
        return displayType;
    }
    
    public void setDisplayType ( int displayType )
    {
        this.displayType = displayType;
    }
    
    public double getGstPrice ()
    {
        return gstPrice;
    }
    
    public void setGstPrice ( double gstPrice )
    {
        this.gstPrice = gstPrice;
    }
    
    public double getNonGstPrice ()
    {
        return nonGstPrice;
    }
    
    public void setNonGstPrice ( double nonGstPrice )
    {
        this.nonGstPrice = nonGstPrice;
    }
    
    public double getGstRate ()
    {
        return gstRate;
    }
    
    public void setGstRate ( double gstRate )
    {
        this.gstRate = gstRate;
    }
    
    public boolean isGstInclusive ()
    {
        return gstInclusive;
    }
    
    public void setGstInclusive ( boolean gstInclusive )
    {
        this.gstInclusive = gstInclusive;
    }
    
    public boolean isSync ()
    {
        return isSync;
    }
    
    /**
     * Only flips the flag; no synchronisation work happens here.
     */
    public void setSync ( boolean sync )
    {
        isSync = sync;
    }
    
    public int getSelfPosition ()
    {
        return selfPosition;
    }
    
    public void setSelfPosition ( int selfPosition )
    {
        this.selfPosition = selfPosition;
    }
    
    public int getDragPosition ()
    {
        return dragPosition;
    }
    
    public void setDragPosition ( int dragPosition )
    {
        this.dragPosition = dragPosition;
    }
    
    public boolean isMixed ()
    {
        return isMixed;
    }
    
    public void setMixed ( boolean mixed )
    {
        isMixed = mixed;
    }
    
    public String getDescription ()
    {
        return description;
    }
    
    public void setDescription ( String description )
    {
        this.description = description;
    }
    
    public String getPrice ()
    {
        return price;
    }
    
    public void setPrice ( String price )
    {
        this.price = price;
    }
    
    public String getQuantity ()
    {
        return quantity;
    }
    
    public void setQuantity ( String quantity )
    {
        this.quantity = quantity;
    }
    
    public String getProduct_name ()
    {
        return product_name;
    }
    
    public void setProduct_name ( String product_name )
    {
        this.product_name = product_name;
    }
    
    public String getCategory_name ()
    {
        return category_name;
    }
    
    public void setCategory_name ( String category_name )
    {
        this.category_name = category_name;
    }
    
    public boolean isActiveEnabled ()
    {
        return isActiveEnabled;
    }
    
    public void setActiveEnabled ( boolean activeEnabled )
    {
        isActiveEnabled = activeEnabled;
    }
    
    public boolean isPosEnabled ()
    {
        return isPosEnabled;
    }
    
    public void setPosEnabled ( boolean posEnabled )
    {
        isPosEnabled = posEnabled;
    }
    
    public boolean isItemSelected ()
    {
        return isItemSelected;
    }
    
    public void setItemSelected ( boolean itemSelected )
    {
        isItemSelected = itemSelected;
    }
}
