/*
 * Carries one department's settings and figures as plain mutable fields: a name, a GST flag, a key
 * position, an integer percent, a double total and an integer colour code. Setters store values
 * unchecked, so nulls, negative numbers and out-of-range positions pass straight through.
 * Instances can be serialized and cloned.
 */
package com.nz.appos.getset;

import java.io.Serializable;

public class DepartmentSetter implements Serializable, Cloneable
{
    /**
     * Object.clone copies each field, and every field is a primitive or an immutable String, so
     * the copy shares no changeable state with the original.
     */
    public Object clone () throws CloneNotSupportedException
    {
        return super.clone ();
    }
    
    private static final long serialVersionUID   = 1L;
    private String            departmentName     = "";
    private boolean           gstEnable          = true;
    private int               keyPosition        = 0;
    private int               percent            = 0;
    private double            total              = 0;
    private int               colorCode          = 0;
    
    public int getColorCode ()
    {
        return colorCode;
    }
    
    public void setColorCode ( int colorCode )
    {
        this.colorCode = colorCode;
    }
    
    public double getTotal ()
    {
        return total;
    }
    
    public void setTotal ( double total )
    {
        this.total = total;
    }
    
    public int getPercent ()
    {
        return percent;
    }
    
    public void setPercent ( int percent )
    {
        this.percent = percent;
    }
    
    public int getKeyPosition ()
    {
        return keyPosition;
    }
    
    public void setKeyPosition ( int keyPosition )
    {
        this.keyPosition = keyPosition;
    }
    
    public String getDepartmentName ()
    {
        return departmentName;
    }
    
    public void setDepartmentName ( String departmentName )
    {
        this.departmentName = departmentName;
    }
    
    public boolean isGstEnable ()
    {
        return gstEnable;
    }
    
    public void setGstEnable ( boolean gstEnable )
    {
        this.gstEnable = gstEnable;
    }
}
