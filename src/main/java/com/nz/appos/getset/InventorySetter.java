/*
 * Describes one inventory entry as a flat set of mutable fields covering naming, display, GST
 * pricing, quantity, add-on linkage and a few state flags. Every method either returns or
 * overwrites a single field, with no validation and no field derived from another. GST price,
 * non-GST price and rate therefore stay consistent only if callers keep them so. Instances can be
 * serialized and cloned, and a clone is independent because every field is a primitive or a
 * String.
 */
package com.nz.appos.getset;

import java.io.Serializable;

public class InventorySetter implements Serializable, Cloneable
{
    /**
     * Copies field by field through Object.clone; with only primitives and Strings inside,
     * changing the copy never alters the original.
     */
    public Object clone () throws CloneNotSupportedException
    {
        return super.clone ();
    }
    
    /**
     * Fixed at 1; altering it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID     = 1l;
    /**
     * Starts as "Free" rather than empty, unlike the other text fields here.
     */
    private String            name                 = "Free";
    private String            description          = "";
    private String            value                = "";
    private int               department           = 0;
    private int               id                   = 0;
    private int               displayType          = 0;
    private boolean           assigned             = false;
    private boolean           gstEnabled           = false;
    private boolean           fromDB               = false;
    private String            categoryName         = "";
    private String            imageLink            = "";
    /**
     * Held as text here, whereas ProductSetter stores its unit id as an int, so moving values
     * between the two needs conversion.
     */
    private String            unitId               = "";
    /**
     * Defaults to true while gstEnabled defaults to false; the two flags are independent and
     * nothing here ties them together.
     */
    private boolean           gstInclusive         = true;
    private double            gstRate              = 0.0D;
    private double            nonGstPrice          = 0.0D;
    private double            gstPrice             = 0.0D;
    /**
     * Starts at 1, not 0, and is a double, so fractional quantities can be held.
     */
    private double            qty                  = 1;
    /**
     * The accessors isAddOn() and setAddOn() drop the is prefix, so bean-style tools see a
     * property named addOn; the same holds for isInvoiceChecked.
     */
    private boolean           isAddOn              = false;
    private int               attachedProductId    = 0;
    private int               productId            = 0;
    private boolean           isInvoiceChecked     = false;
    /**
     * Colour kept as an opaque string with a fixed default; no parsing or format check happens
     * here.
     */
    private String            category_color = "#157712";
    
    public boolean isAddOn ()
    {
        return isAddOn;
    }
    
    public void setAddOn ( boolean addOn )
    {
        isAddOn = addOn;
    }
    
    public int getAttachedProductId ()
    {
        return attachedProductId;
    }
    
    public void setAttachedProductId ( int attachedProductId )
    {
        this.attachedProductId = attachedProductId;
    }
    
    public int getProductId ()
    {
        return productId;
    }
    
    public void setProductId ( int productId )
    {
        this.productId = productId;
    }
    
    public boolean isInvoiceChecked ()
    {
        return isInvoiceChecked;
    }
    
    public void setInvoiceChecked ( boolean invoiceChecked )
    {
        isInvoiceChecked = invoiceChecked;
    }
    
    public double getQty ()
    {
        return qty;
    }
    
    /**
     * Accepts any value, including zero or negative quantities.
     */
    public void setQty ( double qty )
    {
        this.qty = qty;
    }
    
    public String getUnitId ()
    {
        return unitId;
    }
    
    public void setUnitId ( String unitId )
    {
        this.unitId = unitId;
    }
    public String getDescription ()
    {
        return description;
    }
    
    public void setDescription ( String description )
    {
        this.description = description;
    }
    
    public int getDisplayType ()
    {
        return displayType;
    }
    
    public void setDisplayType ( int displayType )
    {
        this.displayType = displayType;
    }
    
    public String getImageLink ()
    {
        return imageLink;
    }
    
    public void setImageLink ( String imageLink )
    {
        this.imageLink = imageLink;
    }
    
    public double getGstPrice ()
    {
        return gstPrice;
    }
    
    public void setGstPrice ( double gstPrice )
    {
        this.gstPrice = gstPrice;
    }
    
    public boolean isAssigned ()
    {
        return assigned;
    }
    
    public void setAssigned ( boolean assigned )
    {
        this.assigned = assigned;
    }
    
    public boolean isGstInclusive ()
    {
        return gstInclusive;
    }
    
    public void setGstInclusive ( boolean gstInclusive )
    {
        this.gstInclusive = gstInclusive;
    }
    
    public double getGstRate ()
    {
        return gstRate;
    }
    
    public void setGstRate ( double gstRate )
    {
        this.gstRate = gstRate;
    }
    
    public double getNonGstPrice ()
    {
        return nonGstPrice;
    }
    
    public void setNonGstPrice ( double nonGstPrice )
    {
        this.nonGstPrice = nonGstPrice;
    }
    
    public String getCategoryName ()
    {
        return categoryName;
    }
    
    public void setCategoryName ( String categoryName )
    {
        this.categoryName = categoryName;
    }
    
    public boolean isFromDB ()
    {
        return fromDB;
    }
    
    /**
     * Only records the flag; nothing in this class changes it on its own.
     */
    public void setFromDB ( boolean fromDB )
    {
        this.fromDB = fromDB;
    }
    
    public String getCategory_color ()
    {
        return category_color;
    }
    
    public void setCategory_color ( String category_color )
    {
        this.category_color = category_color;
    }
    
    public boolean isGstEnabled ()
    {
        return gstEnabled;
    }
    
    public void setGstEnabled ( boolean gstEnabled )
    {
        this.gstEnabled = gstEnabled;
    }
    
    public int getId ()
    {
        return id;
    }
    
    public void setId ( int id )
    {
        this.id = id;
    }
    
    public String getName ()
    {
        return name;
    }
    
    public void setName ( String name )
    {
        this.name = name;
    }
    
    public String getValue ()
    {
        return value;
    }
    
    public void setValue ( String value )
    {
        this.value = value;
    }
    
    public int getDepartment ()
    {
        return department;
    }
    
    public void setDepartment ( int department )
    {
        this.department = department;
    }
}
