/*
 * Holds one store row as mutable fields that start at "" or false, Serializable with a fixed
 * serialVersionUID. It only stores values: none of them is checked, parsed or derived from
 * another.
 */
package com.nz.appos.setup;

import java.io.Serializable;

/**
 * A store as the store listings give it: name, contact details, its tills ("1,2,3"), status and
 * whether it is the company's default store; plus the list's checked flag.
 */
public class StoreSetter implements Serializable {

    private static final long serialVersionUID = 1L;
    private String id = "";
    private String name = "";
    private String email = "";
    private String no = "";
    private String address = "";
    /**
     * till is kept as one string; this class neither splits nor validates it.
     */
    private String till = "";
    private boolean status;
    /**
     * Its accessors are named is_default_store and setIs_default_store rather than after the
     * field, so code that finds properties by accessor name sees those names.
     */
    private boolean isDefaultStore;
    private boolean checked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTill() {
        return till;
    }

    public void setTill(String till) {
        this.till = till;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean is_default_store() {
        return isDefaultStore;
    }

    public void setIs_default_store(boolean isDefaultStore) {
        this.isDefaultStore = isDefaultStore;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
