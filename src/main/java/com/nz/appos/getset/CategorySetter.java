/*
 * Serialisable, cloneable bean for one category that holds its table columns, the report's total
 * and percent, and a selection flag, with clone giving a field-by-field copy.
 */
package com.nz.appos.getset;

import java.io.Serializable;

/**
 * Category bean: a row of the category table, plus the report's total and percent and the list's
 * checked flag.
 */
public class CategorySetter implements Serializable, Cloneable {

    /**
     * A fixed serial id keeps earlier serialised forms readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    private int categoryId;
    private int userId;
    /**
     * String fields start empty rather than null, so the listing adapter's case-insensitive name
     * sort and filter work on a fresh bean.
     */
    private String companyId = "";
    private String category_name = "";
    private String category_color = "";
    /**
     * A new bean counts as active and shown on the POS until told otherwise.
     */
    private boolean activeEnabled = true;
    private boolean posButtonEnabled = true;
    /**
     * CategoryListingFragment sets this true for every row built from the server listing.
     */
    private boolean sync;
    /**
     * CategoryListingFragment stores -1 here when the server sends no position.
     */
    private int categoryPosition;
    private int status;
    private double total;
    private int percent;
    /**
     * Backs isItemSelected and setItemSelected, which the listing adapter's delete-mode checkbox
     * writes.
     */
    private boolean checked;

    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies each field as is, so the copy shares the same String objects;
        // setters on one copy replace references without touching the other.
        return super.clone();
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getCategory_color() {
        return category_color;
    }

    public void setCategory_color(String category_color) {
        this.category_color = category_color;
    }

    public boolean isActiveEnabled() {
        return activeEnabled;
    }

    public void setActiveEnabled(boolean activeEnabled) {
        this.activeEnabled = activeEnabled;
    }

    public boolean isPosButtonEnabled() {
        return posButtonEnabled;
    }

    public void setPosButtonEnabled(boolean posButtonEnabled) {
        this.posButtonEnabled = posButtonEnabled;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public int getCategoryPosition() {
        return categoryPosition;
    }

    public void setCategoryPosition(int categoryPosition) {
        this.categoryPosition = categoryPosition;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    /**
     * The accessor names differ from the field: item selection is the checked field.
     */
    public boolean isItemSelected() {
        return checked;
    }

    public void setItemSelected(boolean checked) {
        this.checked = checked;
    }
}
