/*
 * Holds one employee row as mutable fields, each starting at "" or false, so a getter returns null
 * only after a setter was given null. It is Serializable with a fixed serialVersionUID, so a
 * serialized form stays readable as long as the fields match.
 */
package com.nz.appos.setup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An employee as the employee listing gives it: name, contact details, role ("Admin", "Staff", with
 * "Super-" for the owner), the stores they work in with their names joined, status; plus the list's
 * checked flag.
 */
public class StaffSetter implements Serializable {

    private static final long serialVersionUID = 1L;
    private String employee_id = "";
    private String name = "";
    private String email = "";
    private String no = "";
    private String role = "";
    private String storeNames = "";
    /**
     * There is no setter for stores. Callers fill the list that getStores returns in place, and
     * storeNames is a separate string that nothing here builds from this list, so whoever fills
     * one must keep the other in step.
     */
    private List<StoreSetter> stores = new ArrayList<>();
    /**
     * owner and role are set independently; neither is derived from the other here.
     */
    private boolean owner;
    private boolean status;
    private boolean checked;

    public String getEmployee_id() {
        return employee_id;
    }

    public void setEmployee_id(String employee_id) {
        this.employee_id = employee_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getStoreNames() {
        return storeNames;
    }

    public void setStoreNames(String storeNames) {
        this.storeNames = storeNames;
    }

    /**
     * This returns the field itself, not a copy, so additions through it change this object.
     */
    public List<StoreSetter> getStores() {
        return stores;
    }

    public boolean isOwner() {
        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
