/*
 * Holds one unit of sale with a shallow clone. Every field is a primitive or an immutable String,
 * so a clone can be changed without touching the original.
 */
package com.nz.appos.units;

import java.io.Serializable;

/**
 * A unit of sale (a row of UNIT_ITEM): its name and short name, whether it is the default unit and
 * whether selling it asks for a quantity.
 */
public class UnitItem implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;
    /**
     * unitId stays 0 until setUnitId is called; neither constructor sets it.
     */
    private int unitId;
    private String unitName = "";
    private String shortName = "";
    private boolean isDefault;
    private boolean popUpQty;

    public UnitItem() {
    }

    /**
     * shortName stays "" here.
     */
    public UnitItem(boolean isDefault, boolean popUpQty, String unitName) {
        this.isDefault = isDefault;
        this.popUpQty = popUpQty;
        this.unitName = unitName;
    }

    /**
     * The override returns UnitItem, so callers need no cast. Because the class implements
     * Cloneable, super.clone never throws CloneNotSupportedException here.
     */
    @Override
    public UnitItem clone() throws CloneNotSupportedException {
        return (UnitItem) super.clone();
    }

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isPopUpQty() {
        return popUpQty;
    }

    public void setPopUpQty(boolean popUpQty) {
        this.popUpQty = popUpQty;
    }
}
